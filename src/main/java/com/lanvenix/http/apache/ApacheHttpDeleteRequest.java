package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpDeleteRequest;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Http class for using DELETE verb.
 * @param <Result> The type of the result passed to callbacks.
 */
public class ApacheHttpDeleteRequest<Result> extends ApacheHttpRequest<Result> implements HttpDeleteRequest<Result>{

   public ApacheHttpDeleteRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
      // DELETE is kept out of the cache by default, as a cached response would hide the
      // server-side effect.
      this.setUsingCache(false);  // Only Get requests can use the cache by default
   }

   @Override
   protected HttpUriRequest buildHttpUriRequest(String url){
      // DELETE never carries a body, so no entity is attached here.
      return new HttpDelete(url);
   }
   
   /**{@inheritDoc}*/
   @Override
   public BaseHttpRequest<Result> cloneInstance(Context context){
      // The clone gets the same url and converter, then copyState brings over headers and base
      // state.
      ApacheHttpDeleteRequest<Result> deleteReq = new ApacheHttpDeleteRequest<Result>(context, url, converter);
      this.copyState(deleteReq);
      return deleteReq;
   }
}
