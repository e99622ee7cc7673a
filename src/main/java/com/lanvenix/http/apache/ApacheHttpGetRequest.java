/*
 * Builds GET requests for the Apache-based pipeline, where the superclass runs the request and
 * asks buildHttpUriRequest for a plain HttpGet on the url. Unlike the DELETE, POST and PUT
 * requests, the constructor keeps the superclass cache setting.
 */
package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpGetRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Http class for using GET verb.
 * @param <Result> The type of the result passed to callbacks.
 */
public class ApacheHttpGetRequest<Result> extends ApacheHttpRequest<Result> implements HttpGetRequest<Result>{

   public ApacheHttpGetRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
   }

   @Override
   protected HttpUriRequest buildHttpUriRequest(String url){
      return new HttpGet(url);
   }

   /**{@inheritDoc}*/
   @Override
   public BaseHttpRequest<Result> cloneInstance(Context context){
      ApacheHttpGetRequest<Result> getReq = new ApacheHttpGetRequest<Result>(context, url, converter);
      // Copies this request's headers and base state onto the clone made for the new context.
      this.copyState(getReq);
      return getReq;
   }
}
