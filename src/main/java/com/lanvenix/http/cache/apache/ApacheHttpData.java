/*
 * Wraps an Apache HttpResponse as Data, capturing its headers, status code, fetch time and content
 * type at construction. getInputStream takes the first source available in a fixed order: bytes
 * already held, then a cached copy set through setCachedData, then the live response entity. The
 * live entity is gunzipped when a Content-Encoding header says gzip. consumeContent releases the
 * live entity.
 */
package com.lanvenix.http.cache.apache;

import android.util.Log;

import com.lanvenix.http.cache.BaseData;
import com.lanvenix.http.cache.CacheData;
import com.lanvenix.http.cache.Data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class ApacheHttpData extends BaseData
{
	private final Header[] headers;
	private final HttpResponse httpResponse;
	private Data cachedData;

	public ApacheHttpData(String url, HttpResponse response, String defaultEncoding)
	{
		super(defaultEncoding);

		this.httpResponse = response;

		HttpEntity entity = response.getEntity();
		this.timestamp = System.currentTimeMillis();
		this.headers = response.getAllHeaders();

		this.url = url;
		this.statusCode = response.getStatusLine().getStatusCode();

		// The entity is used without a null check, so the response must carry an entity or
		// construction throws.
		Header contentTypeHeader = entity.getContentType();
		decodeContentType((contentTypeHeader != null) ? contentTypeHeader.getValue() : null);
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		InputStream is;
		if (bytes != null)
		{
			is = new ByteArrayInputStream(bytes);
		}
		else if (cachedData != null)
		{
			is = cachedData.getInputStream();
		}
		else if (httpResponse != null)
		{
			is = httpResponse.getEntity().getContent();
			if (isCompressed())
			{
				is = new GZIPInputStream(is);
			}
		}
		else
		{
			is = super.getInputStream();
		}

		return is;
	}

	public Header[] getHeaders()
	{
		return headers;
	}

	public void setCachedData(Data cachedData)
	{
		// Only CacheData instances are kept; any other Data, or null, is ignored and leaves the
		// earlier value in place.
		if (cachedData instanceof CacheData)
		{
			this.cachedData = cachedData;
		}
	}

	public void consumeContent()
	{
		if (httpResponse != null)
		{
			try
			{
				httpResponse.getEntity().consumeContent();
			}
			catch (IOException e)
			{
				Log.w(LOG_TAG, "Failed to consume content", e);
			}
		}
	}

	public boolean isCompressed()
	{
		boolean isCompressed = false;
		// A header counts only when its value is exactly gzip, ignoring case, so a value such as
		// "gzip, deflate" leaves this false.
		for (Header h : headers)
		{
			if ("Content-Encoding".equalsIgnoreCase(h.getName()))
			{
				if ("gzip".equalsIgnoreCase(h.getValue()))
				{
					isCompressed = true;
					break;
				}
			}
		}

		return isCompressed;
	}

	@Override
	public String toString()
	{
		return "ApacheHttpData [headers=" + Arrays.toString(headers) + ", " + super.toString() + "]";
	}
}
