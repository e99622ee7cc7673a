/*
 * Carries a loader's outcome as data of type T plus an HttpError, both null until their setters
 * run.
 */
package com.ixlerex.task;

import com.lanvenix.http.HttpError;

/**
 * Generic Loader result.
 */
public class LoaderResult<T> {

	private T mData;

	private HttpError mError;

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
		this.mData = data;
	}
}
