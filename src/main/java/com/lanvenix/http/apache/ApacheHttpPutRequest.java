package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpPutRequest;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;

/**
 * Http class for using PUT verb.
 *
 * Note: you can only use one of setPostParameters or setPostBody.
 * If you attempt to use more than one method, you will receive a runtime exception.
 *
 * @param <Result> The type of the result passed to callbacks.
 */
public class ApacheHttpPutRequest<Result> extends ApacheEntityEnclosingRequest<Result> implements HttpPutRequest<Result> {
   
   public ApacheHttpPutRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
   }

   @Override
   protected HttpEntityEnclosingRequestBase buildEntityEnclosingRequestBase(String url){
      // Body handling is inherited; this only picks the verb, so all body rules of the parent
      // apply.
      return new HttpPut(url);
   }
   
   /**{@inheritDoc}*/
   @Override
   public BaseHttpRequest<Result> cloneInstance(Context context){
      // Parameters are appended to the clone's list and the body stream is shared, so a cloned PUT
      // with a stream body can be sent only once.
      ApacheHttpPutRequest<Result> putReq = new ApacheHttpPutRequest<Result>(context, url, converter);
      this.copyState(putReq);
      return putReq;
   }
}
