/*
 * Holds one shared, replaceable builder that creates request objects and picks the Apache or
 * java.net implementation on each call from HttpUtil.isUsingApacheHttp(). Callers reach it through
 * getRequestBuilder. setRequestBuilder swaps it for the whole process, and the protected
 * constructor lets a subclass be installed.
 */
package com.lanvenix.http.request;

import android.content.Context;

import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.apache.ApacheHttpDeleteRequest;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.javanet.JavaNetHttpDeleteRequest;

public class HttpDeleteRequestBuilder
{
	private static HttpDeleteRequestBuilder requestBuilder = new HttpDeleteRequestBuilder();

	public static synchronized HttpDeleteRequestBuilder getRequestBuilder()
	{
		return requestBuilder;
	}

	public static synchronized void setRequestBuilder(HttpDeleteRequestBuilder instance)
	{
		requestBuilder = instance;
	}

	protected HttpDeleteRequestBuilder()
	{
	}

	public <T> HttpDeleteRequest<T> buildRequest(Context context, String url, IDataConverter<T> converter)
	{
		if (HttpUtil.isUsingApacheHttp())
		{
			return new ApacheHttpDeleteRequest<T>(context, url, converter);
		}
		else
		{
			return new JavaNetHttpDeleteRequest<T>(context, url, converter);
		}
	}
}
