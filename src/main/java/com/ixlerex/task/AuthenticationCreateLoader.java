/*
 * Posts the username and password, with the stored token, profile ID and fixed group, tracking and
 * source values, to the authentication-create URL. The reply is turned into a BaseModel inside a
 * LoaderResult. loadDataInBackground calls getURLData, which builds the JSON body, runs the call
 * and copies the base executor's response and error into fields. The result then holds either that
 * error or the parsed data. Any exception along the way, including a Gson parse failure, becomes
 * an EXCEPTION_WHILE_CONVERTING error, so callers get a result object rather than an exception.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationCreateLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BaseModel>>
{
    private static final String TAG = AuthenticationCreateLoader.class.getSimpleName();
    private String mUsername;
    private String mPassword;

    /**
     * These fields are filled only by getURLData and are read right after it in
     * loadDataInBackground.
     */
    private String responseData;
    private HttpError responseError;

    public AuthenticationCreateLoader(Context context, String username, String password) {
        super(context);
        mPassword = password;
        mUsername = username;
    }

    /**
     * If building the JSON throws, the method returns the empty string it started with, and that
     * empty body is what gets posted.
     */
    private String getPostBody() {
        JSONObject jsonObject = new JSONObject();
        String s = "";
        try {
            jsonObject.put("Token", RegisPreferences.getUpdatedToken());
            jsonObject.put("TrackingId", "YOUR_TRACKING_ID");
            jsonObject.put("CustomerGroup", "SC");
            jsonObject.put("UserName", mUsername);
            jsonObject.put("Password", mPassword);
            jsonObject.put("ProfileID", RegisPreferences.getProfileId());
            jsonObject.put("Source", "APP");
            s = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return s;
    }

    private void getURLData() {
        String post = UrlFactory.getAuthenticationCreateURL();
        createAndExecuteSyncPostCall(post, getPostBody().toString());
        // The response and error are read straight after the call so that they belong to this
        // request.
        responseData = getResponse();
        responseError = getError();
    }

    @Override
    protected LoaderResult<BaseModel> buildEmptyResult() {
        return null;
    }

    @Override
    protected LoaderResult<BaseModel> loadDataInBackground() throws Exception
    {
        LoaderResult<BaseModel> result = new LoaderResult<>();
        try
        {
            getURLData();
            // The error takes precedence: the body is parsed only when there is no error.
            if (responseError != null)
            {
                result.setError(responseError);
                LogUtils.LOGD(TAG, "responseError: " + responseError.getDescription());
            }
            else
            {
                Gson gson = new Gson();
                // Gson returns null for an empty or null string, which leaves the result with null
                // data and no error.
                BaseModel data = gson.fromJson(responseData, BaseModel.class);
                result.setData(data);
                LogUtils.LOGD(TAG, "responseData: " + responseData);
            }
        }
        catch (Exception e)
        {
            // Every exception maps to this one code and fixed message; the original exception is
            // not kept.
            HttpError error = new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,
                    "Network Error. Please try again");
            result.setError(error);
        }
        return result;
    }
}
