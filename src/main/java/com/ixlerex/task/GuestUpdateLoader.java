/*
 * Updates the guest profile and then its salon preferences, and returns freshly fetched guest
 * details. loadDataInBackground posts the edited UserDetailBody; if the reply's token checks out,
 * updatePreferencesAndFetch saves the tokens, sends the preference list and re-reads the guest
 * through GuestServicesHelper. If the token check fails, it refreshes the token and posts once
 * more. responseData and responseError are shared fields that getURLData and getGuestUpdatedData
 * each overwrite, so whichever ran last decides what is parsed.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.Preference;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.helpers.GuestServicesHelper;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestUpdateLoader extends RetrofitNetworkExecutorImpl<LoaderResult<UserDetails>> {

    private static final String TAG = GuestUpdateLoader.class.getSimpleName();
    Context mContext;
    UserDetailBody userDetailBody ;
    /**
     * The initial empty list is replaced by the constructor's argument, which is the list
     * updatePreferencesAndFetch sends.
     */
    ArrayList<Preference> listPreferences = new ArrayList<>();
    private GeneralBaseLoader mGeneralBaseLoader;
    private HttpError responseError;
    private String responseData;

    /**
     * Loyalty indicator written into the caller's body when it has none.
     */
    private static String LoyaltyIndNo = "N";

    public GuestUpdateLoader(Context context, UserDetailBody userDetailBody, ArrayList<Preference> preferencesList) {
        super(context);
        mContext = context;
        this.userDetailBody = userDetailBody;
        mGeneralBaseLoader = new GeneralBaseLoader();
        listPreferences = preferencesList;
    }

    /**
     * Unlike the add request, the Preferences and Subscriptions entries are sent as serialized,
     * and the salon id comes from the stored favourite store. The token is read from
     * RegisPreferences each time the body is built, and the method returns the empty string on
     * JSONException.
     */
    private String getPostBody() {
        JSONObject jsonObject = null;
        String jsonString = "";
        jsonObject = new JSONObject();
        Gson gson = new Gson();
        // This is the caller's object itself, so the defaulted loyalty indicator stays on it.
        UserDetailBody objUserBodyDetail = userDetailBody;
        // default the loyalty indicator when none is given
        if (objUserBodyDetail.getLoyaltyInd() == null || objUserBodyDetail.getLoyaltyInd().isEmpty())
            objUserBodyDetail.setLoyaltyInd(LoyaltyIndNo);
        String jsonInString = gson.toJson(objUserBodyDetail);
        try {
            jsonObject.put("CustomerGroup", "SC");
            jsonObject.put("Guest", new JSONObject(jsonInString));
            jsonObject.put("TrackingId", "YOUR_TRACKING_ID");
            jsonObject.put("Token", RegisPreferences.getUpdatedToken());
            jsonObject.put("SalonId", RegisPreferences.getFavStoreIDPref());
            jsonString =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private void getURLData()
    {
        String url = UrlFactory.getGuestUpdateURL();
        createAndExecuteSyncPostCall(url, getPostBody().toString());
        responseData = getResponse();
        responseError = getError();
    }

    /**
     * Serializes the fetched data back into responseData so it goes through the same Gson parse as
     * a direct reply.
     */
    private void getGuestUpdatedData()
    {
        GuestServicesHelper guestServicesHelper = new GuestServicesHelper(getContext());
        LoaderResult<UserDetails> tmpLoaderResult = guestServicesHelper.getGuestDetails(getContext());
        Gson gson = new Gson();
        responseData = gson.toJson(tmpLoaderResult.getData());
        responseError = tmpLoaderResult.getError();
    }

    @Override
    protected LoaderResult<UserDetails> loadDataInBackground() throws Exception {
        LoaderResult<UserDetails> loaderResult = new LoaderResult<UserDetails>();
        try
        {
            getURLData();
            if (responseError != null)
            {
                loaderResult.setError(responseError);
            } else {
                Gson gson = new Gson();
                UserDetails data = gson.fromJson(responseData, UserDetails.class);

                if (mGeneralBaseLoader.checkIfTokenValid(data)) {
                    loaderResult.setData(updatePreferencesAndFetch(gson, data, loaderResult));
                } else {
                    // getPostBody reads the token from RegisPreferences again, so the retry sends
                    // whatever token is stored after getValidToken.
                    mGeneralBaseLoader.getValidToken(mContext);
                    getURLData();
                    if (responseError != null) {
                        loaderResult.setError(responseError);
                    } else {
                        data = gson.fromJson(responseData, UserDetails.class);
                        // If the retry's token also fails the check, its raw reply is returned
                        // without the preference update.
                        if (mGeneralBaseLoader.checkIfTokenValid(data)) {
                            data = updatePreferencesAndFetch(gson, data, loaderResult);
                        }
                        loaderResult.setData(data);
                    }
                }
            }
        }
        catch (Exception e) {
            // The exception is logged and then replaced by the generic error; its text is not
            // passed on.
            LogUtils.LOGE(TAG, "EXCEPTION: " + e.toString());
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,
                    "Network Error. Please try again"));
        }

        return loaderResult;
    }

    /**
     * Saves the update's token, sends the preferences and fetches the updated guest details. The
     * order matters: each step saves the token the previous reply returned, and the preferences
     * call needs the token from the update.
     */
    private UserDetails updatePreferencesAndFetch(Gson gson, UserDetails data, LoaderResult<UserDetails> loaderResult) {
        RegisPreferences.setUpdatedToken(data.getToken());
        SalonHelper salonHelper = new SalonHelper(getContext());
        LoaderResult<BaseModel> updatePrefenceResult = salonHelper.updatePreferences(getContext(), RegisPreferences.getFavStoreIDPref(), listPreferences);
        RegisPreferences.setUpdatedToken(updatePrefenceResult.getData().getToken());

        // Overwrites responseData and responseError, so the value parsed below comes from the
        // fetch, not from the update reply.
        getGuestUpdatedData();
        if (responseError != null) {
            loaderResult.setError(responseError);
        }
        // If the re-fetch failed, responseData is the JSON "null", data ends up
        // null and the fetch error is set on the result.
        return gson.fromJson(responseData, UserDetails.class);
    }

}
