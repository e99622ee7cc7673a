package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpPostRequest;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

/**
 * Http class for using POST verb.
 *
 * Note: you can only use one of setPostParameters or setPostBody.
 * If you attempt to use more than one method, you will receive a runtime exception.
 *
 * @param <Result> The type of the result passed to callbacks.
 */
public class ApacheHttpPostRequest<Result> extends ApacheEntityEnclosingRequest<Result> implements HttpPostRequest<Result>{
   
   public ApacheHttpPostRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
   }

   @Override
   protected HttpEntityEnclosingRequestBase buildEntityEnclosingRequestBase(String url){
      // Body handling is inherited; this only picks the verb, so all body rules of the parent
      // apply.
      return new HttpPost(url);
   }
   
   /**{@inheritDoc}*/
   @Override
   public BaseHttpRequest<Result> cloneInstance(Context context){
      // Parameters are appended to the clone's list and the body stream is shared, so a cloned
      // POST with a stream body can be sent only once.
      ApacheHttpPostRequest<Result> postReq = new ApacheHttpPostRequest<Result>(context, url, converter);
      this.copyState(postReq);
      return postReq;
   }
}
