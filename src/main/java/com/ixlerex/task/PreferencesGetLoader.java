/*
 * Fetches the profile's preferences and subscriptions with a synchronous post and, on success,
 * refreshes the stored favourite salon. loadDataInBackground posts the profile id and current
 * token and parses the reply with Gson into PreferenceResponse. It then stores the returned token.
 * When the response code is 000 it looks up the preferred salon's details through SalonHelper and
 * saves its id, details and franchise flag. Any exception, including the null pointer from a null
 * parsed reply, becomes a conversion error in the LoaderResult.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Preference;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.Subscription;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesGetLoader extends RetrofitNetworkExecutorImpl<LoaderResult<PreferencesGetLoader.PreferenceResponse>> {

	private String mSalonId;

	public PreferencesGetLoader(Context context) {
		super(context);
	}

	@Override
	protected LoaderResult<PreferenceResponse> loadDataInBackground() throws Exception {
		LoaderResult<PreferenceResponse> result = new LoaderResult<>();
		try {
			getURLData();
			String responseData = getResponse();
			HttpError responseError = getError();
			if (responseError != null) {
				result.setError(responseError);
			} else {

				Gson gson = new Gson();
				PreferenceResponse preferenceResponse = gson.fromJson(responseData, PreferenceResponse.class);

				// The token is saved before the response code is checked, so a reply with a code
				// other than 000 still updates it.
				RegisPreferences.setUpdatedToken(preferenceResponse.getToken());

				if (preferenceResponse.getResponseCode().equalsIgnoreCase("000")){
					SalonHelper helper = new SalonHelper(getContext());
					LoaderResult<StoreDetail> storeDetail = helper.getSalonDetails(getContext(), preferenceResponse.getPrefferedSalon());
					if (storeDetail.getData() != null){
						RegisPreferences.setFavStoreDetailsPref(storeDetail.getData());
					}

					// The favourite id is saved even when the detail lookup returned no data;
					// details and franchise flag are saved only when it did. If the reply has no
					// PREF_SALON entry, the id looked up and saved is -1.
					RegisPreferences.setFavStoreIDPref(preferenceResponse.getPrefferedSalon());
					if (storeDetail.getData() != null){
						RegisPreferences.setFavStoreTypePref(storeDetail.getData().isFranchise());
					}

				}
				result.setData(preferenceResponse);
			}
		} catch (Exception exc) {
			result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Error finding nearest store."));
		}
		return result;
	}

	private void getURLData() {
		String url = UrlFactory.getPreferencesURL();
		createAndExecuteSyncPostCall(url, getPostBody().toString());
	}

	private JSONObject getPostBody() {
		JSONObject result = new JSONObject();
		try {
			result.put("ProfileID", RegisPreferences.getProfileId());
			result.put("TrackingId", "YOUR_TRACKING_ID");
			result.put("Token", RegisPreferences.getUpdatedToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	public class PreferenceResponse extends BaseModel {

		@SerializedName("Subscriptions")
		public List<Subscription> subscriptions = new ArrayList<>();

		@SerializedName("Preferences")
		public List<Preference> preferences = new ArrayList<>();

		public String getPrefferedSalon(){
			return getPreferenceValue("PREF_SALON");
		}

		/**
		 * Scans every preference with a case-insensitive code match; the last match wins, and -1
		 * is returned when none match. Example: two PREF_SALON entries with values 12 and 34 yield
		 * 34.
		 */
		public String getPreferenceValue(String PreferenceCode){

			String returnValue="-1";

			for (Preference pref : preferences
					) {
				if (pref.getPreferenceCode().equalsIgnoreCase(PreferenceCode))
					returnValue = pref.getPreferenceValue();

			}

			return returnValue;
		}

		public String getSubscriptionChannelCodeValue(String SubscriptionName){

			String returnValue="-1";

			for (Subscription pref : subscriptions
					) {
				if (pref.getSubscriptionName().equalsIgnoreCase(SubscriptionName))
					returnValue = pref.getChannelCode();

			}

			return returnValue;
		}

		/**
		 * Takes the channel code of the last subscription whose name matches case-insensitively
		 * and returns false only when that code is N in either case; no match leaves -1 and
		 * returns true.
		 */
		public boolean getSubscriptionOptInStatus(String SubscriptionName){

			String returnValue="-1";

			for (Subscription pref : subscriptions
					) {
				if (pref.getSubscriptionName().equalsIgnoreCase(SubscriptionName))
					returnValue = pref.getChannelCode();

			}

			return (!returnValue.equalsIgnoreCase("N"));
		}
	}
}
