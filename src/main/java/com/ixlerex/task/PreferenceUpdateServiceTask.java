/*
 * Posts a preference update for one salon asynchronously and reports the parsed reply to a
 * TaskResultListener. getUrlDataAndExecute builds the body and starts the async post. The body
 * comes from the given preference list, or from the salon id and franchise flag when that list is
 * null or empty. The reply later arrives in receiveResponse or onErrorResponse, which convert it
 * with Gson into a BaseModel and pass success or error to the listener.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Preference;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.LogUtils;

import java.util.ArrayList;

public class PreferenceUpdateServiceTask extends RetrofitNetworkExecutorImpl<String> {

	TaskResultListener<BaseModel> listener;

	String mSalonId;
	Context mContext;
	ArrayList<Preference> listPreferences;
	boolean mIsFranSalon;

	/**
	 * With this constructor the franchise flag stays false, which only matters when the list is
	 * null or empty.
	 */
	public PreferenceUpdateServiceTask(Context context, TaskResultListener<BaseModel> listener, String salonId,
			ArrayList<Preference> listPreferences) {
		super(context);
		mSalonId = salonId;
		mContext = context;
		this.listPreferences = listPreferences;
		this.listener = listener;
	}

	public PreferenceUpdateServiceTask(Context context, TaskResultListener<BaseModel> listener, String salonId,
			ArrayList<Preference> listPreferences, boolean isFranSalon) {
		super(context);
		mSalonId = salonId;
		mContext = context;
		this.listPreferences = listPreferences;
		this.listener = listener;
		mIsFranSalon = isFranSalon;
	}

	public void getUrlDataAndExecute() {
		String url = UrlFactory.getPreferencesUpdateURL(mSalonId);
		String postBody = "";
		if (listPreferences != null && listPreferences.size() > 0) {
			postBody = SalonHelper.getUpdatePreferencesPostBodyWithListPreferences(listPreferences);
		} else {
			postBody = SalonHelper.getUpdatePreferencesPostBodyWithoutListPreferences(mContext, mSalonId, mIsFranSalon);
		}
		createAndExecuteASyncPostCall(url, postBody);
	}

	/**
	 * Parse exceptions propagate to the catch in receiveResponse, and a null result is turned into
	 * an error there.
	 */
	public BaseModel convert(String jsonReponse) throws Exception {
		Gson gson = new Gson();
		BaseModel responseObject = gson.fromJson(jsonReponse, BaseModel.class);
		return responseObject;
	}

	@Override
	public void receiveResponse(String response) {
		// An empty reply, a reply that parses to null, or a parse failure reaches the listener as
		// an error.
		if (!TextUtils.isEmpty(response)){
			try {
				BaseModel bm = convert(response);
				if (bm != null){
					listener.handleNetworkRequestSuccess(bm);
				} else {
					listener.handleNetworkRequestError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Null response received"));
				}
			} catch (Exception ex) {
				LogUtils.LOGD("PreferenceUpdateServiceTask", ex.getMessage());
				listener.handleNetworkRequestError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, ex.getMessage(), ex));
			}
		} else {
			listener.handleNetworkRequestError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Null response received"));
		}
	}

	@Override
	public void onErrorResponse(HttpError error) {
		// A null error is dropped, so the listener is not called at all in that case.
		if(error != null){
			listener.handleNetworkRequestError(error);
		}
	}
}
