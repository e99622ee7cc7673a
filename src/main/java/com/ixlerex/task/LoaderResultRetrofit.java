/*
 * Holder pairing an optional HttpError with typed data; setting one does not clear the other, so
 * both can be set, or neither.
 */
package com.ixlerex.task;

import com.ixlerex.network.HttpError;

public class LoaderResultRetrofit<T>
{
    private HttpError mError;
    private T mData;

    public HttpError getError() {
        return mError;
    }

    public void setError(HttpError exception) {
        this.mError = exception;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        this.mData = data;
    }
}
