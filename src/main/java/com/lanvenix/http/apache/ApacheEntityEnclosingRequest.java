package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.NameValuePair;
import com.lanvenix.http.cache.DataUtils;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.HttpRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * Base Http class that provides support for HttpRequests that can include
 * request data.
 */
public abstract class ApacheEntityEnclosingRequest<Result> extends ApacheHttpRequest<Result>{

   private List<NameValuePair> parameters=null;
   private String postBody=null;
   private InputStream postBodyStream=null;
   
   public ApacheEntityEnclosingRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
      // Entity-enclosing verbs skip the cache unless a caller turns it back on, which keeps a
      // replayed POST or PUT from being served stale.
      this.setUsingCache(false);  // Only Get requests can use the cache by default
   }

   /**
    * Allows subclasses to define any type of request base that supports an entity
    * @param url The url to pass to the constructor
    * @return An HttpEntityEnclosingRequestBase that can be passed to setEntity()
    */
   protected abstract HttpEntityEnclosingRequestBase buildEntityEnclosingRequestBase(String url);

   /**{@inheritDoc}*/
   @Override
   public final List<NameValuePair> getPostParameters() {
      return parameters;
   }

   /**{@inheritDoc}*/
   @Override
   public final void setPostParameters(List<NameValuePair> params) {
      // A null or empty list is ignored without error, so it neither clears earlier parameters nor
      // conflicts with a post body.
      if (params != null && !params.isEmpty()) {
         if (null!=postBody) {
            throw new IllegalStateException("Unable to set both parameters and post body");
         }
         parameters = params;
      }
   }

   /**{@inheritDoc}*/
   @Override
   public final void setPostBody(String body) {
      // A null or empty body is ignored, so calling this with "" after setting parameters does not
      // throw.
      if (body != null && body.length() != 0) {
         if (null!=parameters) {
            throw new IllegalStateException("Unable to set both parameters and post body");
         }
         if (null!=postBodyStream) {
            throw new IllegalStateException("Unable to set both String and InputStream post bodies");
         }
         // The Content-Type header must be added through addHeader before the body, because
         // StringEntity does not supply the caller's media type.
         String contentType = getHeader("Content-Type");
         if (contentType==null||contentType.length()==0) {
            throw new IllegalStateException("Must set Content-Type header prior to setting post body");
         }
         postBody = body;
      }
   }

   /**{@inheritDoc}*/
   @Override
   public final void setPostBody(InputStream inStrm){
      if (null!=parameters) {
         throw new IllegalStateException("Unable to set both parameters and post body");
      }
      if (null!=postBody) {
         throw new IllegalStateException("Unable to set both String and InputStream post bodies");
      }
      
      String contentType = getHeader("Content-Type");
      if (contentType==null||contentType.length()==0) {
         throw new IllegalStateException("Must set Content-Type header prior to setting post body");
      }

      // Unlike the String overload, a null stream is accepted here and simply leaves no stream
      // body.
      postBodyStream = inStrm;
   }
   /**{@inheritDoc}*/
   @Override
   public final String getPostBody() {
      return postBody;
   }

   /**
    * Build the HTTPUriRequest appropriate for this Http verb.
    *
    * Every set of name- value-pairs that should be encoded as part of an Http
    * POST needs to first be turned into a UrlEncodedFormEntity
    * Once we have this form entity, we need to call setEntity() on the Http
    * UriRequest that represents this Http verb.
    **/
   @Override
   protected final HttpUriRequest buildHttpUriRequest(String url) throws Exception {
      HttpEntityEnclosingRequestBase httpUriRequest = this.buildEntityEnclosingRequestBase(url);

      HttpEntity entity=null;
      // Only one source is ever set, because the setters reject mixing them; the order here only
      // decides which one is read.
      if (postBody!=null) {
         entity = new StringEntity(postBody);
      } else if(postBodyStream!=null) {
         // The stream is read fully into memory once, so a request built a second time from the
         // same stream gets whatever bytes remain.
         byte[]bytes=DataUtils.readBytes(postBodyStream);
         entity=new ByteArrayEntity(bytes);
      } else if(parameters!=null&&parameters.size()>0){
         // Form parameters are sent as application/x-www-form-urlencoded, for example a=1&b=2.
         entity=new UrlEncodedFormEntity(ApacheUtils.toApacheNameValuePair(parameters));
      }      

      if (null != entity) {
         httpUriRequest.setEntity(entity);
      }

      return httpUriRequest;
   }
   

   @Override
   public String getUniqueIdentifier(){
      // The key used for caching is the url plus the body or encoded parameters, so two POSTs to
      // one url with different bodies stay distinct; stream bodies add nothing to it.
      StringBuilder sb = new StringBuilder(url);
      if (null!=postBody) {
         sb.append(postBody);
      } else if (null!=parameters&&parameters.size()>0){
         sb.append(URLEncodedUtils.format(ApacheUtils.toApacheNameValuePair(parameters), "ISO-8859-1"));
      } 
      return sb.toString();
   }
   
   /**{@inheritDoc}*/
   @Override
   protected void copyState(HttpRequest<Result> toRequest){
      super.copyState(toRequest);
      if (null!=toRequest && (toRequest instanceof ApacheEntityEnclosingRequest)) {
         @SuppressWarnings("unchecked") ApacheEntityEnclosingRequest<Result>postReq = (ApacheEntityEnclosingRequest<Result>)toRequest;
         if (null!=parameters) {
            if (null==postReq.parameters) {
               // Parameters are appended to any the target already has, not replacing them; the
               // pair objects themselves are shared.
               postReq.parameters = new ArrayList<NameValuePair>();
            }
            for (NameValuePair param : parameters) {
               postReq.parameters.add(param);
            }
         }
         postReq.postBody = postBody;
         // The stream is shared rather than copied, so whichever request runs first consumes it.
         postReq.postBodyStream=postBodyStream;
      }
   }
   
}
