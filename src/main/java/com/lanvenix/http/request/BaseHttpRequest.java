package com.lanvenix.http.request;

import android.content.Context;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.NameValuePair;
import com.lanvenix.http.converter.IDataConverter;

import java.io.InputStream;
import java.util.List;

/**
 * Contract for one HTTP request whose converted result may come from a local cache or from the
 * network; the setters configure caching, timeouts and accepted status codes before fetchResult is
 * called.
 */
public interface BaseHttpRequest<Result>
{
	/**
	 * Polled during the request; returning true makes the request stop and report cancellation.
	 */
	public static interface OnCheckCancellationListener
	{
		public boolean onCheckCancellation();
	}

	/**
	 * Key under which the response is stored in and read back from the cache.
	 */
	String getUniqueIdentifier();

	/**
	 * Returns the number of milliseconds that a response returned from the server is cached for.
	 *
	 * @return The number of milliseconds a response is cached for. Zero if no responses are cached.
	 */
	long getExpirationInterval();

	/**
	 * Sets the number of milliseconds that a response returned from the server is cached for.
	 *
	 * @param interval
	 * 		The number of milliseconds a response is cached for. Zero to disable caching.
	 */
	void setExpirationInterval(long interval);

	/**
	 * Returns the number of milliseconds that a response returned from the server is cached for after the initial request.
	 *
	 * @return The number of milliseconds a response is cached for. Zero to disable caching.
	 */
	long getMinimumExpirationInterval();

	/**
	 * Returns the http buffer size in bytes used during connections.
	 *
	 * @return The buffer size
	 */
	int getHttpBufferSize();

	/**
	 * Sets the http buffer size in bytes used during connections.
	 *
	 * @param buffer
	 * 		The size of the buffer
	 */
	void setHttpBufferSize(int buffer);

	/**
	 * Returns the timeout for the connection in milliseconds
	 *
	 * @return The connection timeout in milliseconds
	 */
	int getHttpTimeout();

	/**
	 * Sets the timeout for the connection in milliseconds.
	 *
	 * @param timeout
	 * 		The timeout in milliseconds
	 */
	void setHttpTimeout(int timeout);

	/**
	 * Returns the list of valid response codes for the http request. <br>
	 * By default, the valid response codes are 200 and 201
	 */
	int[] getValidStatusCodes();

	/**
	 * Sets the list of valid response codes for the http request. <br>
	 * Null list not acceptable but empty list is. If list is empty then no status code will be accepted.
	 */
	void setValidStatusCodes(int[] validStatusCodes);

	/**
	 * Sets whether the request will use caching for reads and writes.
	 */
	void setUsingCache(boolean usingCache);

	/**
	 * Returns true if the request will read data from the cache before performing an http request.
	 */
	boolean isReadingCache();

	/**
	 * Sets whether the request will read data from the cache before performing an http request.
	 */
	void setReadingCache(boolean readingCache);

	/**
	 * Returns true if the request will write data to the cache on response.
	 */
	boolean isWritingCache();

	/**
	 * Sets whether the request will write data to the cache.
	 */
	void setWritingCache(boolean writingCache);

	/**
	 * If true, then stale data will be returned if new data can not be fetched from the server.
	 */
	public boolean isAllowStaleReturnData();

	/**
	 * If true, then stale data will be returned if new data can not be fetched from the server.
	 */
	public void setAllowStaleReturnData(boolean allowed);

	/**
	 * Ignores caching directives and will use supplied cache parameters instead. This breaks some assumptions of cache-control and should only be used if you know what you're doing.
	 */
	public boolean isIgnoringCacheDirectives();

	/**
	 * Ignores caching directives and will use supplied cache parameters instead. This breaks some assumptions of cache-control and should only be used if you know what you're doing.
	 */
	public void setIgnoringCacheDirectives(boolean ignore);

	/**
	 * Returns true if error results should be cached using the standard cache interval.
	 */
	boolean isCachingErrors();

	/**
	 * If set to true, the request will cache error responses using the standard cache interval.
	 */
	void setCachingErrors(boolean cachingErrors);

	/**
	 * Sets the cancellation listener. Interested parties can check cancellation during several step of the process and cancel appropriately.
	 */
	void setOnCheckCancellationListener(OnCheckCancellationListener cancellationListener);

	/**
	 * Context the request uses for cache access and resource strings.
	 */
	Context getContext();

	/**
	 * Address the request was built with, which may be null if it was built with none.
	 */
	String getUrl();

	/**
	 * Returns an exception if one was triggered while processing the data.
	 */
	HttpError getError();

	/**
	 * Sets the error that was triggered while processing the data.
	 */
	void setError(HttpError error);

	/**
	 * Re-runs the request and returns the data. If the data can be loaded from the cache and is not expired then the network will not be used. Some data returned from the web will not be cached if there are errors associated with it.
	 *
	 * @return The converted data returned from the server, or from the cache. Null if something goes wrong such as service is not available. Can also return null if user cancels the request.
	 */
	Result fetchResult();

	/**
	 * Character set name used when a response names none.
	 */
	String getDefaultEncoding();

	/**
	 * Implementations may reject a null or unsupported name.
	 */
	void setDefaultEncoding(String defaultEncoding);

	/**
	 * Status code of the last response; only meaningful once the request has run.
	 */
	int getStatusCode();

	/**
	 * Sets the listener which will be called if the request receives a failure response from the server
	 */
	void setHttpRequestErrorListener(HttpRequestErrorListener<Result> httpRequestErrorListener);

	/**
	 * Listener given a chance to recover from an unaccepted status code, or null.
	 */
	HttpRequestErrorListener<Result> getHttpRequestErrorListener();

	/**
	 * Adds a header to the request
	 */
	void addHeader(String name, String value);

	/**
	 * Get a header from the response
	 */
	String getResponseHeader(String name);

	/**
	 * All values of a response header that may appear more than once.
	 */
	List<String> getResponseHeaders(String name);

	/**
	 * Get a header that was added to the request
	 */
	String getHeader(String name);

	/**
	 * Adds the post body to the request. This is available for POST and PUT requests only.
	 */
	void setPostBody(String postBody);

	/**
	 * Adds the post body to the request. This is available for POST and PUT requests only.
	 */
	void setPostBody(InputStream postBody);

	/**
	 * Returns the post body for the request if there is one. This is available for POST and PUT requests only.
	 */
	String getPostBody();

	/**
	 * Adds post parameters to the request. This is available for POST requests only.
	 */
	void setPostParameters(List<NameValuePair> postParameters);

	/**
	 * Returns a list of post parameters for the request. This is available for POST requests only.
	 */
	List<NameValuePair> getPostParameters();

	/**
	 * Turns raw response or cache data into the result type.
	 */
	IDataConverter<Result> getConverter();

	/**
	 * Replacing the converter affects every later conversion, including data read back from the
	 * cache.
	 */
	void setConverter(IDataConverter<Result> converter);

	/**
	 * Returns a fresh request of the same kind bound to the given context, so a request can be run
	 * again without sharing run state.
	 */
	public BaseHttpRequest<Result> cloneInstance(Context context);
}
