/*
 * Concrete executor whose callbacks ignore their input and whose loader hooks return null. Async
 * results are therefore discarded, while sync results remain readable through getResponse and
 * getError.
 */
package com.ixlerex.network;

import android.content.Context;

/**
 * No-op implementation of RetrofitNetworkExecutor.
 */
public class RetrofitNetworkExecutorImpl<T> extends RetrofitNetworkExecutor<T> {
	/**
	 * Constructor to initialize the context
	 */
	public RetrofitNetworkExecutorImpl(Context context) {
		super(context);
	}

	@Override
	public void receiveResponse(String response) {

	}

	@Override
	public void onErrorResponse(HttpError error) {

	}

	@Override
	protected T loadDataInBackground() throws Exception {
		return null;
	}

	@Override
	protected T buildEmptyResult() {
		return null;
	}
}
