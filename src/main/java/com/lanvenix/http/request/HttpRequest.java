/*
 * Shared base for the request types. It holds per-request settings, runs the cache-then-network
 * flow in fetchResult, and turns caching headers into expiration intervals. fetchResult stops
 * early on a stored error or on cancellation, then tries getCachedResult, and otherwise calls the
 * subclass's fetchResultFromNetwork, which has writeToCache and convertData available. Failures
 * are recorded in the error field rather than thrown, and that field also decides whether the
 * cache is written. copyState carries the settings and listeners to another instance.
 */
package com.lanvenix.http.request;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.HttpErrorCode;
import com.lanvenix.http.NameValuePair;
import com.lanvenix.http.R;
import com.lanvenix.http.cache.Cache;
import com.lanvenix.http.cache.CacheData;
import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.DataUtils;
import com.lanvenix.http.converter.IDataConverter;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

public abstract class HttpRequest<Result> implements BaseHttpRequest<Result>
{
	/**
	 * Sentinel for status until a response code is stored. Neither default valid code matches it,
	 * so isResponseCodeValid returns false.
	 */
	private static final int STATUS_CODE_NOT_SET = -1;

	protected final Context context;
	protected String logTag;
	protected final String url;
	protected HttpError error = null;

	// default features
	protected String defaultEncoding = "UTF-8";
	/**
	 * Defaults are one day of caching, a 15000 ms timeout, an 8192-byte buffer, and success only
	 * for 200 or 201.
	 */
	protected long cacheExpirationInterval = DateUtils.DAY_IN_MILLIS;
	/**
	 * Set from cached data in getCachedResult and from the interval given to writeToCache. It
	 * stays zero until one of them runs.
	 */
	protected long minimumExpirationInterval = 0;
	protected int httpTimeout = 15 * 1000;
	protected int httpBufferSize = 8 * 1024;
	protected int[] httpValidStatusCodes = new int[]{200, 201};
	protected boolean readingCache = true;
	protected boolean writingCache = true;
	protected boolean cachingErrors = false;
	protected boolean allowStaleReturnData = true;
	protected boolean ignoringCacheDirectives = false;
	protected int status = STATUS_CODE_NOT_SET;
	/**
	 * Guards getStatusCode. Nothing in this class sets it to true.
	 */
	protected boolean requestPerformed = false;

	// objects
	protected BaseHttpRequest.OnCheckCancellationListener cancellationListener = null;
	protected IDataConverter<Result> converter;
	protected HttpRequestErrorListener<Result> errorListener = null;

	protected HttpRequest(Context context, String url, IDataConverter<Result> converter)
	{
		// Keeps the application context, so the request does not hold on to the caller's
		// component. A null context fails here before the checks below.
		this.context = context.getApplicationContext();
		this.url = url;
		this.converter = converter;
		logTag = getClass().getSimpleName();
		// A missing url or converter is recorded, not thrown, so fetchResult returns null at once.
		// If both are null, the converter message is kept because it is assigned last.
		if (url == null)
		{
			error = new HttpError(HttpErrorCode.INVALID_REQUEST, "Url is null");
		}

		if (converter == null)
		{
			error = new HttpError(HttpErrorCode.INVALID_REQUEST, "Converter is null");
		}
	}

	/**
	 * Returns null and stores an INVALID_REQUEST error when the url string cannot be parsed, so
	 * callers must check for null before connecting.
	 */
	protected URL buildUrl()
	{
		URL url = null;
		try
		{
			url = new URL(this.url);
		}
		catch (MalformedURLException e)
		{
			String msg = String.format(Locale.US, "Url is not valid: %s", this.url);
			error = new HttpError(HttpErrorCode.INVALID_REQUEST, msg, e);
		}
		return url;
	}

	public final long getExpirationInterval()
	{
		return cacheExpirationInterval;
	}

	public final void setExpirationInterval(long expirationInterval)
	{
		cacheExpirationInterval = expirationInterval;
	}

	public long getMinimumExpirationInterval()
	{
		return minimumExpirationInterval;
	}

	protected void setMinimumExpirationInterval(long minimumExpirationInterval)
	{
		this.minimumExpirationInterval = minimumExpirationInterval;
	}

	public final int getHttpBufferSize()
	{
		return httpBufferSize;
	}

	public final void setHttpBufferSize(int httpBufferSize)
	{
		this.httpBufferSize = httpBufferSize;
	}

	public final int getHttpTimeout()
	{
		return httpTimeout;
	}

	public final void setHttpTimeout(int httpTimeout)
	{
		this.httpTimeout = httpTimeout;
	}

	public final int[] getValidStatusCodes()
	{
		return httpValidStatusCodes;
	}

	/**
	 * An empty array is accepted and makes every status invalid. The array is stored by reference,
	 * so later changes by the caller affect validation.
	 */
	public final void setValidStatusCodes(int[] httpStatusCodes)
	{
		if (httpStatusCodes == null)
		{
			throw new IllegalArgumentException("Null status codes");
		}
		httpValidStatusCodes = httpStatusCodes;
	}

	/**
	 * Sets both cache flags together. The separate setters allow reading without writing, or the
	 * reverse.
	 */
	public final void setUsingCache(boolean usingCache)
	{
		readingCache = usingCache;
		writingCache = usingCache;
	}

	public final boolean isReadingCache()
	{
		return readingCache;
	}

	public final void setReadingCache(boolean readingCache)
	{
		this.readingCache = readingCache;
	}

	public final boolean isWritingCache()
	{
		return writingCache;
	}

	public final void setWritingCache(boolean writingCache)
	{
		this.writingCache = writingCache;
	}

	public final boolean isCachingErrors()
	{
		return cachingErrors;
	}

	public final void setCachingErrors(boolean cachingErrors)
	{
		this.cachingErrors = cachingErrors;
	}

	public boolean isIgnoringCacheDirectives()
	{
		return ignoringCacheDirectives;
	}

	public void setIgnoringCacheDirectives(boolean ignoringCacheDirectives)
	{
		this.ignoringCacheDirectives = ignoringCacheDirectives;
	}

	public final Context getContext()
	{
		return context;
	}

	public final String getUrl()
	{
		return url;
	}

	/**
	 * This is the key under which responses are read, written and cleared in the cache. It
	 * defaults to the url, so requests to the same url share an entry unless a subclass overrides
	 * it.
	 */
	public String getUniqueIdentifier()
	{
		return url;
	}

	public final HttpError getError()
	{
		return error;
	}

	public final void setError(HttpError error)
	{
		this.error = error;
	}

	public int getStatusCode()
	{
		assertRequestPerformed();
		return status;
	}

	public HttpRequestErrorListener<Result> getHttpRequestErrorListener()
	{
		return errorListener;
	}

	public final void setHttpRequestErrorListener(HttpRequestErrorListener<Result> httpRequestErrorListener)
	{
		this.errorListener = httpRequestErrorListener;
	}

	public final boolean isAllowStaleReturnData()
	{
		return allowStaleReturnData;
	}

	public final void setAllowStaleReturnData(boolean allowStaleReturnData)
	{
		this.allowStaleReturnData = allowStaleReturnData;
	}

	public final IDataConverter<Result> getConverter()
	{
		return converter;
	}

	public final void setConverter(IDataConverter<Result> converter)
	{
		this.converter = converter;
	}

	/**
	 * Sets a cancellation listener. Interested parties can use this to check the status of the request.
	 */
	public final void setOnCheckCancellationListener(OnCheckCancellationListener cancellationListener)
	{
		this.cancellationListener = cancellationListener;
	}

	/**
	 * Not supported for this request type; always throws.
	 */
	public List<NameValuePair> getPostParameters()
	{
		throw new IllegalStateException(context.getString(R.string.illegal_put_post_request));
	}

	/**
	 * Not supported for this request type; always throws.
	 */
	public void setPostParameters(List<NameValuePair> postParameters)
	{
		throw new IllegalStateException(context.getString(R.string.illegal_put_post_request));
	}

	/**
	 * Returns true if the request has been cancelled prematurely.
	 */
	protected boolean isCancelled()
	{
		if (cancellationListener != null)
		{
			return cancellationListener.onCheckCancellation();
		}

		return false;
	}

	protected boolean isResponseCodeValid()
	{
		// Linear scan: for example, status 404 against the default {200, 201} gives false.
		for (int validStatus : httpValidStatusCodes)
		{
			if (validStatus == status)
			{
				return true;
			}
		}
		return false;
	}

	protected final void assertRequestPerformed()
	{
		if (!requestPerformed)
		{
			throw new IllegalStateException("Request has not been performed");
		}
	}

	/**
	 * These body accessors are not final, so only request types that override them accept a body.
	 */
	public String getPostBody()
	{
		throw new IllegalStateException(context.getString(R.string.illegal_put_post_request));
	}

	public void setPostBody(String postBody)
	{
		throw new IllegalStateException(context.getString(R.string.illegal_put_post_request));
	}

	public void setPostBody(InputStream postBody)
	{
		throw new IllegalStateException(context.getString(R.string.illegal_put_post_request));
	}

	public String getDefaultEncoding()
	{
		return defaultEncoding;
	}

	public void setDefaultEncoding(String defaultEncoding)
	{
		if (defaultEncoding == null)
		{
			throw new IllegalArgumentException("encoding is null");
		}
		// Normalizes before the check, so " utf-8 " is stored as "UTF-8".
		this.defaultEncoding = defaultEncoding.trim().toUpperCase(Locale.US);

		if (!Charset.isSupported(this.defaultEncoding))
		{
			throw new IllegalArgumentException(defaultEncoding + " is not supported");
		}
	}

	public Result fetchResult()
	{
		Result result = null;

		// A construction error or an earlier failure blocks every later call until setError(null)
		// clears it.
		if (error != null)
		{
			return result;
		}

		if (isCancelled())
		{
			error = new HttpError(HttpErrorCode.REQUEST_CANCELLED, "Cancelled");
			return result;
		}

		result = getCachedResult();
		if (result != null)
		{
			return result;
		}

		// A null cache result may come from a failed conversion in getCachedResult. With
		// cachingErrors on, that error skips the network and null is returned. Otherwise the
		// network is tried with the error still stored.
		if (error == null || !cachingErrors)
		{
			result = fetchResultFromNetwork();
		}

		return result;
	}

	protected long processExpires(String expires)
	{
		return DataUtils.getExpirationTime(expires);
	}

	/**
	 * Returns the cache lifetime in ms: 0 for no-cache or no-store, and -1 when no max-age is
	 * found. Otherwise s-maxage is used unless the response is private or lacks it. Example:
	 * "public, max-age=60, s-maxage=120" gives 120000, and "private, max-age=60, s-maxage=120"
	 * gives 60000.
	 */
	protected static long processCacheControl(String cacheControl)
	{
		long max_age = -1;
		long shared_max_age = -1;
		boolean privateCache = false;
		String[] tokens = cacheControl.trim().split(",[\\s]*");
		for (String token : tokens)
		{
			if ("no-cache".equalsIgnoreCase(token))
			{
				return 0;
			}
			else if ("no-store".equalsIgnoreCase(token))
			{
				return 0;
			}
			else if ("private".equalsIgnoreCase(token))
			{
				privateCache = true;
				continue;
			}

			// Directives with a value, such as max-age=60, split into two parts. Bare tokens like
			// public give one part and are ignored. A non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			String[] data = token.split("=[\\s]*");
			if (data.length == 2)
			{
				if ("no-cache".equalsIgnoreCase(data[0]))
				{
					return 0;
				}
				else if ("private".equalsIgnoreCase(data[0]))
				{
					privateCache = true;
				}
				else if ("max-age".equalsIgnoreCase(data[0]))
				{
					max_age = Long.parseLong(data[1]) * DateUtils.SECOND_IN_MILLIS;
				}
				else if ("s-maxage".equalsIgnoreCase(data[0]))
				{
					shared_max_age = Long.parseLong(data[1]) * DateUtils.SECOND_IN_MILLIS;
				}
			}
		}

		// if the cache is private or s-maxage not set then return max_age
		return (privateCache || shared_max_age < 0) ? max_age : shared_max_age;
	}

	/**
	 * Add getting the data from the cache. Generally don't override this.
	 *
	 * @return null if no data is found or if the data can't be converted, else the converted data object
	 */
	protected Result getCachedResult()
	{
		Result result = null;

		// pull the cached data
		if (readingCache)
		{
			Cache cache = null;
			try
			{
				// A Cache is opened for each lookup and closed in finally, whatever happens during
				// conversion.
				cache = new Cache(context);
				Data data = cache.getDataForUrl(getUniqueIdentifier(), allowStaleReturnData);
				if (data != null)
				{
					// add in the needed extras
					result = convertData(data);
					// Only CacheData carries the interval recorded at write time. Copying it makes
					// getMinimumExpirationInterval reflect the cached entry.
					if (data instanceof CacheData)
					{
						CacheData cacheData = (CacheData) data;
						setMinimumExpirationInterval(cacheData.getMinimumExpirationInterval());
					}
				}
			}
			finally
			{
				if (cache != null)
				{
					cache.close();
				}
			}
		}
		return result;
	}

	protected abstract Result fetchResultFromNetwork();

	protected Data writeToCache(Data data, long cacheExpirationInterval)
	{
		Data resultData = null;

		// Recorded before the checks, so the interval is kept even when nothing is written.
		setMinimumExpirationInterval(cacheExpirationInterval);
		// Writes only when writing is on, the interval is positive, and there is no error (or
		// cachingErrors is set). An interval of 0 from processCacheControl, such as for no-cache,
		// skips the write.
		if (writingCache && (error == null || cachingErrors) && cacheExpirationInterval > 0)
		{
			Cache cache = null;
			String uniqueIdentifier = getUniqueIdentifier();
			try
			{
				cache = new Cache(context);
				cache.cacheDataForUrl(data, uniqueIdentifier, cacheExpirationInterval);
				// Returns the entry as read back from the cache, not the input. A null return
				// means nothing was cached.
				resultData = cache.getDataForUrl(uniqueIdentifier);
			}
			finally
			{
				if (cache != null)
				{
					cache.close();
				}
			}
		}
		return resultData;
	}

	protected void removeUrlFromCache()
	{
		Cache cache = null;
		try
		{
			cache = new Cache(context);
			cache.clearCacheForUrl(getUniqueIdentifier());
		}
		finally
		{
			if (cache != null)
			{
				cache.close();
			}
		}
	}

	public Result convertData(Data data)
	{
		return convertData(data, true);
	}

	private Result convertData(Data data, boolean canRetry)
	{
		try
		{
			// The read lock is held during conversion and released in finally on every path. A
			// retry takes and releases its own lock inside this one.
			Cache.lockFilesForReading();
			return converter.convert(data);
		}
		catch (Exception e)
		{
			// The failure is stored in error and null is returned, which fetchResult treats as a
			// cache miss.
			this.error = new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, e.getMessage(), e);
		}
		catch (OutOfMemoryError e)
		{
			// Only one retry happens: the nested call passes canRetry false, so a second
			// OutOfMemoryError is recorded as an error.
			if (canRetry)
			{
				Log.w(logTag, "OutOfMemory detected, retrying");
				return retryConvertData(data);
			}
			else
			{
				Log.w(logTag, "OutOfMemory occured during converstion");
				this.error = new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, e.getMessage(), e);
			}
		}
		finally
		{
			Cache.unlockFilesForReading();
		}
		return null;
	}

	/**
	 * Synchronized on this request, so concurrent retries on one instance run one at a time.
	 */
	private synchronized Result retryConvertData(Data data)
	{
		return convertData(data, false);
	}

	/**
	 * Copies settings and listeners but not context, url, error, status or requestPerformed, so
	 * the target starts unrun. The status-code array and the converter are shared, not duplicated.
	 */
	protected void copyState(HttpRequest<Result> target)
	{
		if (target == null)
		{
			return;
		}

		target.logTag = logTag;
		target.converter = converter;
		target.cancellationListener = cancellationListener;
		target.errorListener = errorListener;
		target.defaultEncoding = defaultEncoding;
		target.cacheExpirationInterval = cacheExpirationInterval;
		target.minimumExpirationInterval = minimumExpirationInterval;
		target.httpTimeout = httpTimeout;
		target.httpBufferSize = httpBufferSize;
		target.httpValidStatusCodes = httpValidStatusCodes;
		target.readingCache = readingCache;
		target.writingCache = writingCache;
		target.cachingErrors = cachingErrors;
		target.allowStaleReturnData = allowStaleReturnData;
		target.ignoringCacheDirectives = ignoringCacheDirectives;
	}
}
