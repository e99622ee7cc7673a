/*
 * Holds one shared, replaceable builder that creates request objects and picks the Apache or
 * java.net implementation on each call from HttpUtil.isUsingApacheHttp(). getRequestBuilder
 * returns it. setRequestBuilder swaps it for the whole process, and the protected constructor
 * permits installing a subclass.
 */
package com.lanvenix.http.request;

import android.content.Context;

import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.apache.ApacheHttpPutRequest;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.javanet.JavaNetHttpPutRequest;

public class HttpPutRequestBuilder
{
	private static HttpPutRequestBuilder requestBuilder = new HttpPutRequestBuilder();

	public static synchronized HttpPutRequestBuilder getRequestBuilder()
	{
		return requestBuilder;
	}

	public static synchronized void setRequestBuilder(HttpPutRequestBuilder instance)
	{
		requestBuilder = instance;
	}

	protected HttpPutRequestBuilder()
	{
	}

	public <T> HttpPutRequest<T> buildRequest(Context context, String url, IDataConverter<T> converter)
	{
		if (HttpUtil.isUsingApacheHttp())
		{
			return new ApacheHttpPutRequest<T>(context, url, converter);
		}
		else
		{
			return new JavaNetHttpPutRequest<T>(context, url, converter);
		}
	}
}
