/*
 * Loads the signed-in guest's details by posting the stored credentials and token, and handles a
 * failed token check by refreshing the token and trying once more. getURLData writes the reply
 * into the responseData and responseError fields, so each retry overwrites the earlier outcome.
 * When the token checks out, the new token is saved. If the first guest entry names a preferred
 * salon, that salon's details are fetched with a second blocking call and attached before the
 * result is returned.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.helpers.SalonHelper;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestDetailLoader extends RetrofitNetworkExecutorImpl<LoaderResult<UserDetails>>
{
    private static final String TAG = GuestDetailLoader.class.getSimpleName();
    /**
     * Used only for the token refresh; when it is null the refresh is skipped but the call is
     * still repeated.
     */
    Context mContext;
    private GeneralBaseLoader mGeneralBaseLoader;
    private HttpError responseError;
    private String responseData;

    public GuestDetailLoader(Context context)
    {
        super(context);
        mContext = context;
        mGeneralBaseLoader = new GeneralBaseLoader();
    }

    /**
     * Every value is read from RegisPreferences when the body is built, so a retry after a token
     * refresh sends whatever token is stored at that moment. On JSONException the body is the
     * empty string.
     */
    private String getPostBody()
    {
        JSONObject jsonObject = null;
        String jsonString = "";
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("GetPreferences", true);
            jsonObject.put("GetSubscriptions", true);
            jsonObject.put("ProfileID", RegisPreferences.getProfileId());
            jsonObject.put("UserName", RegisPreferences.getUserName());
            jsonObject.put("Password", RegisPreferences.getPassword());
            jsonObject.put("CustomerGroup", "SC");
            jsonObject.put("TrackingId", "YOUR_TRACKING_ID");
            jsonObject.put("Token", RegisPreferences.getUpdatedToken());
            jsonString = jsonObject.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonString;
    }

    private void getURLData()
    {
        String url = UrlFactory.getGuestDetailsURL();
        LogUtils.LOGD(TAG, "GetGuestDetails URL: " + url);
        createAndExecuteSyncPostCall(url, getPostBody().toString());
        responseData = getResponse();
        responseError = getError();
    }

    @Override
    protected LoaderResult<UserDetails> loadDataInBackground() throws Exception
    {
        LoaderResult<UserDetails> loaderResult = new LoaderResult<>();
        try
        {
            getURLData();
            if (responseError != null)
            {
                loaderResult.setError(responseError);
                LogUtils.LOGD(TAG, "responseError: " + responseError.getDescription());
            }
            else
            {
                Gson gson = new Gson();
                UserDetails data = gson.fromJson(responseData, UserDetails.class);
                LogUtils.LOGD(TAG, "responseData: " + responseData);
                // checkIfTokenValid decides between using this reply and the refresh-and-retry
                // branch below.
                if (mGeneralBaseLoader.checkIfTokenValid(data))
                {
                    // Stores the token from the reply, which the next getPostBody reads back from
                    // RegisPreferences.
                    RegisPreferences.setUpdatedToken(data.getToken());
                    // Only the first entry of the body list is checked for a preferred salon; a
                    // missing body, an empty list or an empty salon id skips the salon lookup.
                    if((data != null) && (data.getBody() != null) &&(data.getBody().size() > 0) && !TextUtils.isEmpty(data.getBody().get(0).getPrefferedSalon()))
                    {
                        LogUtils.LOGFLOWCHECK("Guest Get loader has preffered salon id : "+data.getBody().get(0).getPrefferedSalon());
                        SalonHelper salonHelper = new SalonHelper(getContext());
                        // Blocking call made on the same background thread; whatever data it
                        // returns, even null, becomes the guest's favourite salon.
                        LoaderResult<StoreDetail> responseObj=  salonHelper.getSalonDetails(getContext(),data.getBody().get(0).getPrefferedSalon());
                        data.getBody().get(0).setFavSalon(responseObj.getData());
                    }
                    loaderResult.setData(data);
                }
                else
                {
                    // A stored profile id that is empty or "0" counts as no profile and takes the
                    // else branch.
                    if(!RegisPreferences.getProfileId().isEmpty() && !"0".equals(RegisPreferences.getProfileId()))
                    {
                        if(mContext != null)
                        mGeneralBaseLoader.getValidToken(mContext);
                        // The retried reply is parsed without a second token check and without the
                        // preferred-salon lookup.
                        getURLData();
                        if (responseError != null)
                        {
                            loaderResult.setError(responseError);
                        }
                        else
                        {
                            data = gson.fromJson(responseData, UserDetails.class);
                            loaderResult.setData(data);
                        }
                    }
                    else
                    {
                        // Without a profile, the call is repeated only when getValidToken returns
                        // true.
                        if (mGeneralBaseLoader.getValidToken(mContext))
                        {
                            getURLData();
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,
                    "Network Error. Please try again"));
        }
        return loaderResult;
    }

    /**
     * Returns null instead of an empty LoaderResult.
     */
    @Override
    protected LoaderResult<UserDetails> buildEmptyResult()
    {
        return null;
    }

}
