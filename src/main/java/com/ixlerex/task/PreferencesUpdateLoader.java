/*
 * Posts a preference update synchronously inside a loader and retries once with a fresh token when
 * the reply's token is judged invalid. getURLData builds the body, sends it and copies the
 * response and error into fields that loadDataInBackground then reads. Each call of getURLData
 * therefore overwrites the previous result. With a non-empty preference list, the stored favourite
 * salon is appended as PREF_SALON unless an equal entry is already present. Otherwise the body is
 * built from the salon id and franchise flag.
 */
package com.ixlerex.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Preference;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;

public class PreferencesUpdateLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BaseModel>> {	

	ArrayList<Preference> listPreferences = new ArrayList<>();
	Context mContext;
	boolean mIsFranSalon;
	private static final String TAG = PreferencesUpdateLoader.class.getSimpleName();
	private GeneralBaseLoader mGeneralBaseLoader;
	private String mSalonId;
	private String responseData;
	private HttpError responseError;


	public PreferencesUpdateLoader(Context context, String salonId, ArrayList<Preference> listPreferences) {
		super(context);
		mContext = context;
		mSalonId = salonId;
		mGeneralBaseLoader = new GeneralBaseLoader();
		this.listPreferences = listPreferences;
	}

	public PreferencesUpdateLoader(Context context, String salonId, boolean isFranSalon) {
		super(context);
		mContext = context;
		mSalonId = salonId;
		mGeneralBaseLoader = new GeneralBaseLoader();

		mIsFranSalon=isFranSalon;
	}

	public PreferencesUpdateLoader(Context context, String salonId, boolean isFranSalon, ArrayList<Preference> listPreferences) {
		super(context);
		mContext = context;
		mSalonId = salonId;
		mGeneralBaseLoader = new GeneralBaseLoader();

		mIsFranSalon=isFranSalon;
		this.listPreferences = listPreferences;
	}

	/**
	 * mSalonId stays null with this constructor and is passed to the URL factory as it is.
	 */
	public PreferencesUpdateLoader(Context context, ArrayList<Preference> listPreferences) {
		super(context);
		mContext = context;
		mGeneralBaseLoader = new GeneralBaseLoader();
		this.listPreferences = listPreferences;
	}

	private void getURLData() {
		String url_subscriptions = UrlFactory.getPreferencesUpdateURL(mSalonId);
		String postBody = "";

		if (listPreferences!=null && listPreferences.size()>0){
			if (RegisPreferences.getFavStoreIDPref()!=null ){
				Preference preference = new Preference();
				preference.setPreferenceCode("PREF_SALON");
				preference.setPreferenceValue(RegisPreferences.getFavStoreIDPref());
				// contains depends on how Preference compares entries, so that decides whether a
				// duplicate is skipped; the caller's list is changed in place.
				if (!listPreferences.contains(preference)){
					listPreferences.add(preference);
				}
			}
			postBody = SalonHelper.getUpdatePreferencesPostBodyWithListPreferences(listPreferences);
		}
		else {
			postBody = SalonHelper.getUpdatePreferencesPostBodyWithoutListPreferences(mContext, mSalonId, mIsFranSalon);
		}

		createAndExecuteSyncPostCall(url_subscriptions, postBody);
		responseData = getResponse();
		responseError = getError();
	}

	@Override
	protected LoaderResult<BaseModel> loadDataInBackground() throws Exception{
		LoaderResult<BaseModel> result = new LoaderResult<BaseModel>();		
		try{

				getURLData();

				if (responseError!=null){
					result.setError(responseError);
				} else {

					Gson gson = new Gson();
					BaseModel preferenceResponse = gson.fromJson(responseData, BaseModel.class);

					// A retry happens only when checkIfTokenValid rejects the reply and a saved
					// token exists. getValidToken runs first, then getURLData repeats the post,
					// and its fields replace the first result.
					if (!mGeneralBaseLoader.checkIfTokenValid(preferenceResponse) && RegisPreferences.getUpdatedToken()!=null){

						mGeneralBaseLoader.getValidToken(mContext);
						getURLData();
						if (responseError!=null){
							result.setError(responseError);
						} else {
							BaseModel preferenceResponseUpdated = gson.fromJson(responseData, BaseModel.class);
							result.setData(preferenceResponseUpdated);
						}

					} else{
						// Only this no-retry path saves the reply's token; the retried reply is
						// returned without saving its token.
						RegisPreferences.setUpdatedToken(preferenceResponse.getToken());
						result.setData(preferenceResponse);

					}

				}
				
			
		}catch(Exception exc){	
			Log.e(TAG, "Exception  " + exc.getMessage());
			// Any exception while building, sending or parsing ends here with a generic network
			// error in the result.
			result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Network Error. Please try again"));
		}
		return result;
	}

	@Override
	protected LoaderResult<BaseModel> buildEmptyResult() {
		return null;
	}

}
