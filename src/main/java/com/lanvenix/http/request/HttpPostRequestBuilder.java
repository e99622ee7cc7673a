/*
 * Holds one shared, replaceable builder that creates request objects and selects the Apache or
 * java.net implementation on each call from HttpUtil.isUsingApacheHttp(). Callers get it from
 * getRequestBuilder. setRequestBuilder replaces it for the whole process, and the protected
 * constructor lets subclasses be installed.
 */
package com.lanvenix.http.request;

import android.content.Context;

import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.apache.ApacheHttpPostRequest;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.javanet.JavaNetHttpPostRequest;

public class HttpPostRequestBuilder
{
	private static HttpPostRequestBuilder requestBuilder = new HttpPostRequestBuilder();

	public static synchronized HttpPostRequestBuilder getRequestBuilder()
	{
		return requestBuilder;
	}

	public static synchronized void setRequestBuilder(HttpPostRequestBuilder instance)
	{
		requestBuilder = instance;
	}

	protected HttpPostRequestBuilder()
	{
	}

	public <T> HttpPostRequest<T> buildRequest(Context context, String url, IDataConverter<T> converter)
	{
		if (HttpUtil.isUsingApacheHttp())
		{
			return new ApacheHttpPostRequest<T>(context, url, converter);
		}
		else
		{
			return new JavaNetHttpPostRequest<T>(context, url, converter);
		}
	}
}
