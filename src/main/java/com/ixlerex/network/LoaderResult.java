/*
 * Mutable holder that pairs a loaded value with an HttpError, and either, both or neither may be
 * set.
 */
package com.ixlerex.network;

public class LoaderResult<T> {

	private HttpError mError;
	private T mData;

	public HttpError getError() {
		return mError;
	}

	public void setError(HttpError exception) {
		mError = exception;
	}

	public T getData() {
		return mData;
	}

	public void setData(T data) {
		mData = data;
	}

}
