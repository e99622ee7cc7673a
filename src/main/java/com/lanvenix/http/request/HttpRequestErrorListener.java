package com.lanvenix.http.request;

import com.lanvenix.http.apache.ApacheHttpRequest;
import com.lanvenix.http.javanet.JavaNetHttpRequest;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;

/**
 * When a request receives a response that does not match one of the response codes set by the request then a chance to recover or process the response is given to any listener via this interface.
 */
public interface HttpRequestErrorListener<Result>
{
	/**
	 * Returns the data if recovered, null otherwise
	 */
	Result onHandleBadResponseCode(ApacheHttpRequest<Result> requester, HttpResponse response);

	/**
	 * Returns the data if recovered, null otherwise
	 */
	Result onHandleBadResponseCode(JavaNetHttpRequest<Result> requester, HttpURLConnection connection);
}
