/*
 * Holds one shared, replaceable builder that creates request objects and chooses the Apache or
 * java.net implementation on every call from HttpUtil.isUsingApacheHttp(). getRequestBuilder
 * returns it. setRequestBuilder replaces it for the whole process, and the protected constructor
 * allows a subclass instance to be installed.
 */
package com.lanvenix.http.request;

import android.content.Context;

import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.apache.ApacheHttpGetRequest;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.javanet.JavaNetHttpGetRequest;

public class HttpGetRequestBuilder
{
	private static HttpGetRequestBuilder requestBuilder = new HttpGetRequestBuilder();

	public static synchronized HttpGetRequestBuilder getRequestBuilder()
	{
		return requestBuilder;
	}

	public static synchronized void setRequestBuilder(HttpGetRequestBuilder instance)
	{
		requestBuilder = instance;
	}

	protected HttpGetRequestBuilder()
	{
	}

	public <T> HttpGetRequest<T> buildRequest(Context context, String url, IDataConverter<T> converter)
	{
		if (HttpUtil.isUsingApacheHttp())
		{
			return new ApacheHttpGetRequest<T>(context, url, converter);
		}
		else
		{
			return new JavaNetHttpGetRequest<T>(context, url, converter);
		}
	}
}
