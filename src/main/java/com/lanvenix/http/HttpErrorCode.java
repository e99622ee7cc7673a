package com.lanvenix.http;

/**
 * Defines the possible error conditions of a HTTP request object
 *
 */
public enum HttpErrorCode {

	/**
	 * NO_NETWORK means no connectivity before the request, as opposed to a protocol error during
	 * it.
	 */
	NO_NETWORK,//there was no connectivity
	UNEXPECTED_HTTP_RESPONSE_STATUS,//the server returned a status code other than that defined as a successful exit condition
	PROTOCOL_EXCEPTION,//an error reading the server response
	REQUEST_CANCELLED,//the request was cancelled
	INVALID_REQUEST,//there was something wrong with the request
	EXCEPTION_WHILE_CONVERTING,//there was a problem converting the server response into an object
	/**
	 * USER_DEFINED covers cases where the caller gave up for a reason none of the other codes
	 * describes.
	 */
	USER_DEFINED,//used when the request has been given up on for some other reason
}
