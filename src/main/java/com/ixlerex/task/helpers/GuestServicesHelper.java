/*
 * Fetches the stored guest's details by posting a JSON request built from saved preference values
 * and turning the JSON reply into a UserDetails object. getGuestDetails builds the body, runs a
 * post through the inherited executor, and then reads the response and error that the executor
 * holds for that call. Because those two values are read back from the parent class rather than
 * returned by the post, they must be read right after the call they belong to. An error takes
 * precedence: when one is present the reply is not parsed and the result carries only the error.
 */
package com.ixlerex.task.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestServicesHelper extends RetrofitNetworkExecutorImpl {

    /** Class name for displaying in logs */
    private static final String TAG = GuestServicesHelper.class.getSimpleName();

    public GuestServicesHelper(Context context) {
        super(context);
    }

    /**
     * Builds the post body for the get guest preferences call.
     *
     * @return the post body, or an empty string if it could not be built
     */
    private static String getGuestGetPostBody() {
        // Stays empty if any put throws JSONException, and getGuestDetails still posts that empty
        // body.
        String postBody = "";
        JSONObject postBodyObject = new JSONObject();

        try {
            postBodyObject.put("GetPreferences", true);
            postBodyObject.put("GetSubscriptions", true);
            postBodyObject.put("ProfileID", RegisPreferences.getProfileId());
            postBodyObject.put("UserName", RegisPreferences.getUserName());
            postBodyObject.put("Password", RegisPreferences.getPassword());
            postBodyObject.put("CustomerGroup", "SC");
            postBodyObject.put("TrackingId", "YOUR_TRACKING_ID");
            postBodyObject.put("Token", RegisPreferences.getUpdatedToken());


            postBody = postBodyObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postBody.toString();
    }

    /**
     * fetches guest details by hitting Get Guest Preferences API
     *
     * @return the loader result
     */
    public LoaderResult<UserDetails> getGuestDetails(Context context) {
        LoaderResult<UserDetails> result = new LoaderResult<UserDetails>();
        String urlOrEndPoint = UrlFactory.getGuestDetailsURL();
        LogUtils.LOGD(TAG, "GetGuestDetails URL: " + urlOrEndPoint);
        String postBody = getGuestGetPostBody();
        createAndExecuteSyncPostCall(urlOrEndPoint, postBody.toString());

        // Both values come from the post just made, so no other call may run between it and these
        // reads.
        String response = getResponse();
        HttpError error = getError();

        // When an error is set, the result's data is never set.
        if (error != null) {

            result.setError(error);

        } else {

            Gson gson = new Gson();
            UserDetails details = gson.fromJson(response, UserDetails.class);
            result.setData(details);

        }

        return result;
    }

}
