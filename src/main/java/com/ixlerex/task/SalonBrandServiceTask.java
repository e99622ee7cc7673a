/*
 * Requests a salon's brand service data for a prepared request object. The async path sends
 * results to a listener, and the sync path returns the parsed data. Both paths build the call
 * through mApiService and skip the call when it is null. Async results arrive in receiveResponse
 * or onErrorResponse, which parse with Gson and notify the listener if one was given. The latest
 * async response and error are also kept in fields.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlerex.data.SalonBrandServiceData;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.request.SalonBrandServiceRequest;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class SalonBrandServiceTask extends RetrofitNetworkExecutorImpl<String> {    
    private static final String LOG_TAG = SalonBrandServiceTask.class.getName();
    private final SalonBrandServiceRequest mRequest;
    String response;
    HttpError error;
    
    private TaskResultListener<SalonBrandServiceData> mListener;

    public SalonBrandServiceTask(Context context, SalonBrandServiceRequest request, TaskResultListener<SalonBrandServiceData> listener){
    	super(context);

        // A null listener leaves mListener null, and both callbacks then skip notification.
        if (listener != null){
            mListener = listener;
        }
        mRequest = request;
    }

    public void getUrlAndExecute(){
        String url = UrlFactory.getSalonBrandServicesURL();

        // Without mApiService no call is made, so neither callback fires.
        if (mApiService != null){
            Call<ResponseBody> call = mApiService.getSalonBrandServiceUrl(url, mRequest);
            LogUtils.LOGD(LOG_TAG, call.toString());
            executeAsyncRequest(call);
        }
    }

    /**
     * Returns null when an error is reported, the reply is empty or parsing throws; those cases
     * are only logged, never returned.
     */
    public SalonBrandServiceData getUrlAndExecuteForSyncCall(){
    	LogUtils.LOGD(LOG_TAG, "HERE");
        String url = UrlFactory.getSalonBrandServicesURL();
        SalonBrandServiceData salonBrandServiceRecord = null;
        if (mApiService != null){
            Call<ResponseBody> call = mApiService.getSalonBrandServiceUrl(url, mRequest);
            LogUtils.LOGD(LOG_TAG, call.toString());
            executeSyncRequest(call);
        }

        // These locals shadow the fields of the same names, which this method leaves unchanged.
        String response = getResponse();
        HttpError error = getError();
                  
        if (error != null) {
            LogUtils.LOGD(LOG_TAG, error.getDescription());
          
        } 
        else {
        	if (!TextUtils.isEmpty(response)){
        		
        		try {
        			salonBrandServiceRecord = convertToObject(response);
        		} 
        		catch (Exception ex) {
        			LogUtils.LOGD(LOG_TAG, ex.getMessage());
        		}              
            }            
        }     
        
        return salonBrandServiceRecord;
    }
    
    public void receiveResponse(String response) {
    	this.response=response;
        if (mListener != null) {
            if (!TextUtils.isEmpty(response)) {
                LogUtils.LOGD(LOG_TAG, response);
                try {
                	// A reply that Gson parses to null reaches the listener as a success carrying
                	// null data.
                	SalonBrandServiceData salonBrandServiceRecord = convertToObject(response);
                	mListener.handleNetworkRequestSuccess(salonBrandServiceRecord);
                } catch (Exception ex) {
                    LogUtils.LOGD(LOG_TAG, ex.getMessage());
                    mListener.handleNetworkRequestError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, ex.getMessage(), ex));
                }
            } else {
                LogUtils.LOGD(LOG_TAG, "Null response received");
                // An empty reply is reported as an error, so no listener gets null data.
                mListener.handleNetworkRequestError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Null response received"));
            }
        }
    }

    public void onErrorResponse(HttpError error) {
    	
    	// The error is stored even when no listener is set.
    	this.error=error;
        if (mListener != null) {
            LogUtils.LOGD(LOG_TAG, error.getDescription());
            mListener.handleNetworkRequestError(error);
        }
    }

    /**
     * Exceptions from malformed JSON propagate to the caller, which logs them.
     */
    private SalonBrandServiceData convertToObject(String response) throws Exception{
        Gson g = new Gson();
        SalonBrandServiceData salonBrandServiceRecord = g.fromJson(response, SalonBrandServiceData.class);
        return salonBrandServiceRecord;
    }
}
