/*
 * Adds a guest by posting the given UserDetailBody, wrapped with group, token, tracking and salon
 * fields, to the guest-add URL, and parses the reply into UserDetails. loadDataInBackground drives
 * it: getURLData builds the body and runs the blocking post, then the executor's stored response
 * and error decide whether the LoaderResult carries data or an error.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.UserDetailBody;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestAddLoader extends RetrofitNetworkExecutorImpl<LoaderResult<UserDetails>>
{
    private static final String TAG = GuestAddLoader.class.getSimpleName();
   /**
    * Value written into the body when the caller left the loyalty indicator null or empty.
    */
   private static String LoyaltyIndNo = "N";
    private UserDetailBody mUserDetailBody;
    private int salonId;
    public GuestAddLoader(Context context, UserDetailBody userDetailBody ,int salonId)
    {
        super(context);
        mUserDetailBody = userDetailBody;
        this.salonId = salonId;
    }

    /**
     * Returns null if a JSONException is thrown while filling the object.
     */
    private JSONObject getPostBody()
    {
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        Gson gson = new Gson();
        // This is the caller's own object, not a copy, so the defaulted loyalty indicator stays
        // set on it after the request.
        UserDetailBody objUserBodyDetail = mUserDetailBody;
        // default the loyalty indicator when none is given
        if(objUserBodyDetail.getLoyaltyInd() == null || objUserBodyDetail.getLoyaltyInd().isEmpty())
            objUserBodyDetail.setLoyaltyInd(LoyaltyIndNo);
        String jsonInString = gson.toJson(objUserBodyDetail);
        try
        {
            jsonObject.put("CustomerGroup", "SC");
            jsonObject.put("Guest",new JSONObject(jsonInString));
            jsonObject.put("Token", "YOUR_API_TOKEN");
            jsonObject.put("TrackingId", "YOUR_TRACKING_ID");
            jsonObject.put("SalonId", salonId);
            // Removes the Preferences and Subscriptions entries from the nested Guest object when
            // their lists are null or empty, so the Guest object carries no empty list for them.
            if(objUserBodyDetail.getPreferences() == null || objUserBodyDetail.getPreferences().size() == 0)
                jsonObject.getJSONObject("Guest").remove("Preferences");
            if(objUserBodyDetail.getSubscriptions() == null || objUserBodyDetail.getSubscriptions().size() == 0)
                jsonObject.getJSONObject("Guest").remove("Subscriptions");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    private void getURLData() {

        String url = UrlFactory.getGuestAddURL();
        createAndExecuteSyncPostCall(url, getPostBody().toString());
    }

    @Override
    protected LoaderResult<UserDetails> loadDataInBackground() throws Exception
    {
        LoaderResult<UserDetails> loaderResult = new LoaderResult<>();
        try 
        {
            getURLData();
            String responseData = getResponse();
            HttpError responseError = getError();

            // An error reported by the executor wins over any response text; the text is parsed
            // only when there is no error.
            if (responseError != null)
            {
                loaderResult.setError(responseError);
            }
            else
            {
                Gson gson = new Gson();
                UserDetails data = gson.fromJson(responseData, UserDetails.class);
                data = gson.fromJson(responseData, UserDetails.class);
                loaderResult.setData(data);
            }
        }
        catch (Exception e) 
        {
            // Any exception, whether from building the body, the call or the Gson parse, ends up
            // as this single generic error.
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,
                    "Network Error. Please try again"));
        }
        
        return loaderResult;
    }
}
