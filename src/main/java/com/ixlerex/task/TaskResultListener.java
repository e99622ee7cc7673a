/*
 * Callback pair for a task: a typed success value, or an HttpError on failure.
 */
package com.ixlerex.task;

import com.ixlerex.network.HttpError;

/**
 * Receives the outcome of an asynchronous network task.
 */
public interface TaskResultListener<T> {

    void handleNetworkRequestSuccess(T result);

    void handleNetworkRequestError(HttpError error);
}
