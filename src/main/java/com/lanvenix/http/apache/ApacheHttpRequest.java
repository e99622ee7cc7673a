package com.lanvenix.http.apache;

import android.content.Context;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.HttpErrorCode;
import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.R;
import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.apache.ApacheHttpData;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Based on Apache HttpClient using the DefaultHttpClient implementation.
 *
 * The DefaultHttpClient instance uses a thread-safe connection manager and
 * provides a simple caching mechanism (custom) to ensure that the same
 * definition of Http Request will not be made twice in the same "session".
 *
 * @param <Result> The type of the result that is passed to callbacks.
 */
public abstract class ApacheHttpRequest<Result> extends HttpRequest<Result>{
   
   private final List<Header> requestHeaders = new ArrayList<Header>();
   private Header[]responseHeaders=null;
   /**
    * Both fields are static and shared by every request; they are replaced together in
    * setSchemeRegistry.
    */
   private static SchemeRegistry schemeRegistry = null;
   private static ClientConnectionManager clientConnectionManager = null;

   // Default registry supporting plain HTTP and HTTPS
   static {
      SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      // Runs when the class loads, so clientConnectionManager is never null once any request runs.
      setSchemeRegistry(registry);
   }
   
   public ApacheHttpRequest(Context context, String url, IDataConverter<Result> converter) {
      super(context, url, converter);
      this.buildUrl();
      // Gzip is always requested, so a later header that sets Accept-Encoding adds a second value
      // rather than replacing it.
      this.addHeader("Accept-Encoding", "gzip");
   }

   /**
    * Set the Scheme Registry (used for HTTPS support).
    * This method is how you plug in support for HTTPS to a ready-to-use HTTP request.
    * @param schemeRegistry_ A SchemeRegistry to attach to the Http client.
    */
   public static void setSchemeRegistry(SchemeRegistry schemeRegistry_){
      schemeRegistry=schemeRegistry_;
      
      // Shutting down the old manager closes its connections, so requests still running on it may
      // fail.
      if (null!=clientConnectionManager) {
         // Make sure we recover any resources held by a pre-existing ClientConnectionManager
         clientConnectionManager.shutdown();
      }
      HttpParams params = new BasicHttpParams();

      clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
   }
   
   /**{@inheritDoc}*/
   @Override
   protected Result fetchResultFromNetwork(){
      Result result=null;
      requestPerformed=true;
      if (!HttpUtil.isConnected(context)) {
         error=new HttpError(HttpErrorCode.NO_NETWORK, "No network connectivity");
      } else {
         // Clears pooled connections whose keep-alive ran out before a new client reuses the
         // shared manager.
         clientConnectionManager.closeExpiredConnections();
         HttpParams httpParams=new BasicHttpParams();
         int timeoutMs=this.httpTimeout;
         // A timeout of zero or less leaves the library defaults in place instead of setting an
         // infinite timeout.
         if (timeoutMs>0){
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
         }
         HttpConnectionParams.setSocketBufferSize(httpParams, httpBufferSize);
         DefaultHttpClient defaultHttpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
         CookieStore cookieStore = ApacheCookieManager.getCookieStore();
         if (null!=cookieStore) {
            defaultHttpClient.setCookieStore(cookieStore);
         }
         // Lets the installed manager fill in credentials on this client's provider before the
         // request is sent.
         ApacheCredentialManager.getInstance().updateCredentials(defaultHttpClient.getCredentialsProvider());

         try{
            
            HttpUriRequest httpUriRequest = buildHttpUriRequest(url);
            
            // Always send custom headers first
            for (Header header : requestHeaders) {
               // Custom headers are added after the request is built, and addHeader appends, so
               // duplicates are sent as repeated headers.
               httpUriRequest.addHeader(header);
            }
            
            if (isCancelled()) {
               this.error = new HttpError(HttpErrorCode.REQUEST_CANCELLED, "Cancelled");
            } else {
               HttpResponse response=defaultHttpClient.execute(httpUriRequest);
               
               status=response.getStatusLine().getStatusCode();
               
               // Use this variable to keep from testing isResponseCodeValid multiple times
               boolean validResponseCode=isResponseCodeValid();
               
               // Checked again after the response, because the request may be cancelled while
               // execute blocks.
               if (isCancelled()) {
                  this.error = new HttpError(HttpErrorCode.REQUEST_CANCELLED, "Cancelled");
                  HttpEntity cancelledEntity = response.getEntity();
                  if (null!=cancelledEntity) {
                     cancelledEntity.consumeContent();
                  }
               } else if (validResponseCode){
                  ApacheHttpData data = new ApacheHttpData(url, response, defaultEncoding);
                  // Cached before converting, so a conversion failure must undo it; that is why
                  // the cache entry is removed when error gets set.
                  writeToCache(data);
                  result=convertData(data);
                  // Consuming the content releases the connection back to the shared manager.
                  data.consumeContent();
                  responseHeaders=data.getHeaders();
                  
                  // If something went wrong, make sure the cached data is removed
                  if (null!=error) {
                     removeUrlFromCache();
                  }
               } else {
                  result=handleBadResponseCode(response);
                  HttpEntity entity = response.getEntity();
                  if (null!=entity) {
                     // Error bodies are also drained, so the connection goes back to the pool
                     // instead of leaking.
                     entity.consumeContent();
                  }
               }
            }
         } catch (IOException e) {
            error=new HttpError(HttpErrorCode.PROTOCOL_EXCEPTION, "Error processing request", e);
         } catch (Exception e) {
            error=new HttpError(HttpErrorCode.PROTOCOL_EXCEPTION, "Unexpected error processing request", e);
         }
      }
      return result;
   }
   
   /**
    * Implement this method if you want to take special care when processing
    * error scenarios.
    * 
    * Typically, implementations of this method attempt to get the entity
    * from the response and convert into a "result" object.
    *
    * @param response The response from the server.
    * @return A result object that describes the error condition
    */
   protected Result handleBadResponseCode(HttpResponse response){
      Result result=null;
      if(null!=errorListener){
         result=errorListener.onHandleBadResponseCode(this, response);
      } else if (204!=status) {
         error = new HttpError(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS,
               getContext().getString(R.string.status_code_not_valid, status));
      }    
      
      return result;
   }
   
   public final void writeToCache(ApacheHttpData data){
      // The interval comes from the response headers, capped by cacheExpirationInterval.
      long expireTimeMs=getExpirationInterval(data.getHeaders());
      Data dataObj=super.writeToCache(data, expireTimeMs);
      data.setCachedData(dataObj);
   }
   
   /**{@inheritDoc}*/
   @Override
   public void addHeader(String name, String value){
      requestHeaders.add(new BasicHeader(name, value));
   }

   /**
    * Get a Request Header (one that was added using addHeader).
    * @param name The name of the header to return.
    * @return The value associated with that header or null
    */
   @Override
   public String getHeader(String name){
      String returnVal=null;
      for (Header header : requestHeaders) {
         // Header names compare without case, and the first match wins when a name was added
         // twice.
         if (name.equalsIgnoreCase(header.getName())) {
            returnVal=header.getValue();
            break;
         }
      }
      return returnVal;
   }
   
   /**{@inheritDoc}*/
   @Override
   public String getResponseHeader(String name) {
      assertRequestPerformed();
      String returnVal=null;
      if (null!=responseHeaders){
         for (Header header : responseHeaders) {
            if (name.equalsIgnoreCase(header.getName())) {
               returnVal=header.getValue();
               break;
            }
         }
      }
      return returnVal;
   }
   
   /**{@inheritDoc}*/
   @Override
   public List<String> getResponseHeaders(String name){
      assertRequestPerformed();
      List<String> headerVals=null;
      if (null!=responseHeaders){
         headerVals=new ArrayList<String>();
         for (Header header : responseHeaders) {
            if (name.equalsIgnoreCase(header.getName())) {
               headerVals.add(header.getValue());
            }
         }
      }
      // An empty match list becomes null, so callers test only for null.
      if (null!=headerVals&&headerVals.size()<=0){
         headerVals=null;
      }
      return headerVals;
   }
   
   /**
    * This is available only in ApacheHttpPostRequest
    * @param postBody nothing
    */
   @Override
   public void setPostBody(String postBody){
      throw new IllegalStateException(ILLEGAL_STATE_POST_REQUEST_MESSAGE);
   }
   
   /**
    * This is available only in ApacheHttpPostRequest
    * @param someStrm nothing
    */
   @Override
   public void setPostBody(InputStream someStrm){
      throw new IllegalStateException(ILLEGAL_STATE_POST_REQUEST_MESSAGE);
   }
   
   private static final String ILLEGAL_STATE_POST_REQUEST_MESSAGE="This method can only be used in "+
         "the Context of an HttpPostRequest.";

   /**
    * Get the most applicable expiration time, given a set of Http headers.
    * Currently, this method looks at Cache-Control and Expires.
    * 
    * The Cache-Control field has a max-age setting, so that is used first.
    * If there is no max-age or there is just a Expires, Http requires that
    * Expires be honored so the time difference between the current time
    * and the Expires time defines the cache expiration interval to use.
    * If there is either a max-age or an Expires, this routine returns the
    * minimum of whatever is defined or the cacheExpirationInterval attribute
    * of this class.
    * If neither a max-age nor an Expires are defined, this method returns
    * the cacheExpirationInterval attribute of this class.
    * 
    * If the user has set the ignoringCacheDirectives attribute, then
    * this method will always return the cacheExpirationInterval attribute of
    * this class.
    * 
    * @param headers The headers of the Http response.
    * @return The minimum milliseconds after which the cache should be dropped.
    */
   private long getExpirationInterval(Header[] headers){
      long expireIntervalMs=cacheExpirationInterval;
      boolean useCacheControl=false;
      if (!ignoringCacheDirectives && null!=headers&&headers.length!=0) {
         long cacheControlIntervalMs = -1L;
         long expiresIntervalMs = -1L;
         String headerName=null;
         Header currentHeader=null;
         // The loop stops at the first Cache-Control that yields a non-negative value, and an
         // Expires later in the list is then never read.
         for (int i=0;!useCacheControl && i < headers.length; i++) {
            currentHeader=headers[i];
            headerName=currentHeader.getName();
            if ("Cache-Control".equalsIgnoreCase(headerName)){
               cacheControlIntervalMs=processCacheControl(currentHeader.getValue());
               if (cacheControlIntervalMs>=0) {
                  useCacheControl=true;
               } else {
                  useCacheControl=false;
               }
            } else if("Expires".equalsIgnoreCase(headerName)){
               expiresIntervalMs=processExpires(currentHeader.getValue());
            }
         }
         if (!useCacheControl) {
            // Expires is used only when no usable Cache-Control was found; both default to -1,
            // which means not given.
            cacheControlIntervalMs=expiresIntervalMs;
         }
         // A negative value indicates that neither max-age or Expires were specified
         if (cacheControlIntervalMs>=0 && cacheControlIntervalMs < expireIntervalMs) {
            // Headers can only shorten the interval: max-age 60000 ms against a setting of 300000
            // ms gives 60000, never a longer one.
            expireIntervalMs=cacheControlIntervalMs;
         }
      }
      return expireIntervalMs;
   }
   
   /**
    * Allow subclasses to provide a properly formatted request object.
    */
   protected abstract HttpUriRequest buildHttpUriRequest(String url) throws Exception;
   
   /**{@inheritDoc}*/
   @Override
   protected void copyState(HttpRequest<Result> toRequest){
      super.copyState(toRequest);
      if (null!=toRequest) {
         if (toRequest instanceof ApacheHttpRequest){
            @SuppressWarnings("unchecked")
            ApacheHttpRequest<Result>httpReq=(ApacheHttpRequest<Result>)toRequest;
            if (null!=requestHeaders) {
               for (Header header : requestHeaders) {
                  // Header objects are shared and appended after any headers the target's
                  // constructor added, so the clone sends gzip twice.
                  httpReq.requestHeaders.add(header);
               }
            }
         }
      }
   }
}
