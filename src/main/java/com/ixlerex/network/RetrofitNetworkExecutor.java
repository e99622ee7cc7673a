/*
 * Runs ApiInterface calls for a loader and turns each HTTP outcome into either a response string
 * or an HttpError. Synchronous calls go through executeSyncRequest, which stores the result in
 * fields the caller reads afterwards with getResponse and getError. Asynchronous calls go through
 * executeAsyncRequest, which hands the result to the subclass's receiveResponse or
 * onErrorResponse. Both paths share parseResponse, which reads the body and maps failing status
 * codes to error categories.
 */
package com.ixlerex.network;

import android.content.Context;

import com.ixlerex.R;
import com.ixlerex.util.LogUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public abstract class RetrofitNetworkExecutor<T> extends HttpTaskLoader<T> {

	protected ApiInterface mApiService;
	private HttpError mHttpError;
	private String mResponse;

	public RetrofitNetworkExecutor(Context context) {
		super(context);
		// The service is built once per instance, and the createAndExecute helpers do nothing if
		// it is null.
		mApiService = RetrofitClient.getClient().create(ApiInterface.class);
	}

	public abstract void receiveResponse(String response);

	public abstract void onErrorResponse(HttpError error);

	/*** Should be Called only for sync request */
	public void executeSyncRequest(Call<ResponseBody> call) {
		try {
			// Blocks the current thread until the response arrives.
			Response<ResponseBody> networkResponse = call.execute();
			parseResponse(networkResponse, true);
		} catch (UnknownHostException e) {
			mHttpError = new HttpError(HttpErrorCode.NO_NETWORK, getContext().getString(R.string.no_network_error_msg));
		} catch (IOException e) {
			// Other IO failures are logged and reported through getError.
			LogUtils.LOGE("Sync Req ", "IO Exception " + e.getMessage());
			mHttpError = new HttpError(HttpErrorCode.NO_NETWORK, getContext().getString(R.string.no_network_error_msg));
		}
	}

	/*** Should be Called only for Async requests*/
	public void executeAsyncRequest(Call<ResponseBody> call) {
		call.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				parseResponse(response, false);
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Any transport failure, whatever Throwable t is, is reported as NO_NETWORK, and t
				// is not kept as the cause.
				onErrorResponse(new HttpError(HttpErrorCode.NO_NETWORK, getContext().getString(R.string.no_network_error_msg)));
			}
		});
	}

	public void parseResponse(Response<ResponseBody> response, boolean isSync) {
		String responseString;
		try {
			if (response.isSuccessful()) {
				ResponseBody body = response.body();
				// A successful response with no body yields an empty string. The string() call
				// reads the whole body and may throw IOException, which is handled below.
				responseString = body != null ? body.string() : "";
				if (isSync)
					mResponse = responseString;
				else
					receiveResponse(responseString);
			} else {
				HttpErrorCode errorCode;
				// Retrofit treats only 2xx as successful, so this branch sees every other code.
				// For example, 301 or 503 become UNEXPECTED_HTTP_RESPONSE_STATUS, 404 becomes
				// INVALID_REQUEST, and codes outside 300 to 599, such as 1xx, become USER_DEFINED.
				if ((response.code() >= 300 && response.code() <= 399) || (response.code() >= 500 && response.code() <= 599)) {
					errorCode = HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS;
				} else if (response.code() >= 400 && response.code() <= 499) {
					errorCode = HttpErrorCode.INVALID_REQUEST;
				} else {
					errorCode = HttpErrorCode.USER_DEFINED;
				}
				// The description is the HTTP reason phrase, which may be empty.
				HttpError httpError = new HttpError(errorCode, response.message());
				if (isSync)
					mHttpError = httpError;
				else
					onErrorResponse(httpError);
			}
		} catch (IOException e) {
			e.printStackTrace();
			HttpError httpError = new HttpError(HttpErrorCode.NO_NETWORK, getContext().getString(R.string.no_network_error_msg));
			if (isSync)
				mHttpError = httpError;
			else
				onErrorResponse(httpError);
		}
	}

	protected void createAndExecuteSyncCall(String url) {
		if (mApiService != null) {
			Call<ResponseBody> call = mApiService.getResponseFor(url);
			executeSyncRequest(call);
		}
	}

	protected void createAndExecuteAsyncCall(String url) {
		if (mApiService != null) {
			Call<ResponseBody> call = mApiService.getResponseFor(url);
			executeAsyncRequest(call);
		}
	}

	protected void createAndExecuteAsyncPostCall(String url) {
		if (mApiService != null) {
			Call<ResponseBody> call = mApiService.getPostResponseBodyFor(url);
			executeAsyncRequest(call);
		}
	}

	protected void createAndExecuteASyncPostCall(String url, String jsonData) {
		if (mApiService != null) {
			Call<ResponseBody> call = mApiService.getPostResponseBodyFor(url,
					RequestBody.create(MediaType.parse("application/json"), jsonData));
			executeAsyncRequest(call);
		}
	}


	protected void createAndExecuteSyncPostCall(String url, String jsonData) {
		if (mApiService != null) {
			Call<ResponseBody> call = mApiService.getPostResponseBodyFor(url,
					RequestBody.create(MediaType.parse("application/json"), jsonData));
			executeSyncRequest(call);
		}
	}

	protected void createAndExecuteSyncPostCallForFeedback(String url, String jsonData, String token) {
		if (mApiService != null) {
			// Adds a Bearer token header on top of the fixed JSON headers declared on this
			// interface overload.
			Call<ResponseBody> call = mApiService.getPostResponseBodyFor("Bearer " + token, url,
					RequestBody.create(MediaType.parse("application/json"), jsonData));
			executeSyncRequest(call);
		}
	}


	/**
	 * Only sync calls set this field, and async results never reach it.
	 */
	public String getResponse() {
		return mResponse;
	}

	public HttpError getError() {
		return mHttpError;
	}
}
