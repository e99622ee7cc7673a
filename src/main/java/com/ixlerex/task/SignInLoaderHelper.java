/*
 * Posts guest JSON bodies synchronously through the inherited executor and wraps the parsed reply,
 * or the executor's error, in a LoaderResult. Each constructor prepares one use: credentials for
 * sign-in, or the opt-in and franchise flags plus a token helper for the subscription update. The
 * update rebuilds its body on each attempt, so a refreshed stored token is picked up. Any thrown
 * exception becomes one generic please-try-again error.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.Config;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.SignInModel;
import com.ixlerex.data.Subscription;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.Constants;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Synchronous guest-API calls made off the main thread: sign-in with a user name and SHA-1
 * password, and the email subscription update for the signed-in profile.
 */
public class SignInLoaderHelper extends RetrofitNetworkExecutorImpl<LoaderResult<SignInModel>> {

    private static final String TAG = LogUtils.makeLogTag(SignInLoaderHelper.class);
    /**
     * Channel code put first in every Subscription, with YES and NO as the flag values.
     */
    private static final String EM = "EM";
    private static final String YES = "Y";
    private static final String NO = "N";

    private String mUserName;
    private String mPassword;
    private boolean mIsOptIn;
    private boolean mIsFranchise;
    private GeneralBaseLoader mGeneralBaseLoader;

    public SignInLoaderHelper(Context context, String userName, String password) {
        super(context);
        mUserName = userName;
        mPassword = password;
    }

    /**
     * Needed before getSynchronousDataForSubscriptionUpdate, since only this constructor creates
     * mGeneralBaseLoader; user name and password stay null here.
     */
    public SignInLoaderHelper(Context context, boolean isOptIn, boolean isFranchise) {
        super(context);
        mIsOptIn = isOptIn;
        mIsFranchise = isFranchise;
        mGeneralBaseLoader = new GeneralBaseLoader();
    }

    private String getSignInPostBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants.LoaderConstants.USERNAME, mUserName);
        jsonObject.put(Constants.LoaderConstants.PASSWORD, mPassword);
        jsonObject.put(Constants.LoaderConstants.CUSTOMER_GROUP, Constants.LoaderConstants.CUSTOMER_GROUP_VALUE);
        // Sign-in sends the permanent token from Config, while the subscription body below sends
        // the stored per-session token.
        jsonObject.put(Constants.LoaderConstants.TOKEN, Config.API_PERMANENT_TOKEN);
        jsonObject.put(Constants.LoaderConstants.TRACKING_ID, Config.API_TRACKING_ID);
        return jsonObject.toString();
    }

    public LoaderResult<SignInModel> getSyncronousData(Context context) {
        LoaderResult<SignInModel> result = new LoaderResult<>();
        try {
            createAndExecuteSyncPostCall(UrlFactory.getSignInURL(), getSignInPostBody());
            // The inherited executor records either an error or a response body; an error wins and
            // the body is not parsed.
            HttpError error = getError();
            if (error != null) {
                result.setError(error);
            } else {
                result.setData(new Gson().fromJson(getResponse(), SignInModel.class));
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Sign in failed: " + e.getMessage());
            // JSON building, network and Gson failures all collapse into this one code and
            // message.
            result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, Constants.ERROR_PLEASE_TRY_AGAIN));
        }
        return result;
    }

    /**
     * The same seven (six when opted out of a non-franchise salon) email subscriptions that
     * EditEmailOptinFragment writes into the cached profile afterwards.
     */
    private ArrayList<Subscription> getSubscriptions() {
        ArrayList<Subscription> subscriptions = new ArrayList<>();
        // Example: opted in at a franchise, every flag is Y except Email_Newsletter; opted in at a
        // non-franchise, Fran_HC_Reminder is N and Email_Newsletter Y; opted out anywhere, only
        // eReceipt and Loyalty are Y.
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Reminders, mIsOptIn ? YES : NO));
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.eReceipt, YES));
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Loyalty, YES));
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Birthday, mIsOptIn ? YES : NO));
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Email, mIsOptIn ? YES : NO));
        if (mIsOptIn || mIsFranchise) {
            subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Fran_HC_Reminder, mIsOptIn && mIsFranchise ? YES : NO));
        }
        subscriptions.add(new Subscription(EM, Constants.SubscriptionKeys.Email_Newsletter, mIsOptIn && !mIsFranchise ? YES : NO));
        return subscriptions;
    }

    private String getSubscriptionPostBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(Constants.LoaderConstants.PROFILE_ID, RegisPreferences.getProfileId());
        // The Gson output is parsed back into a JSONArray so the list nests as a JSON array, not
        // as one quoted string.
        jsonObject.put(Constants.LoaderConstants.SUBSCRIPTIONS, new JSONArray(new Gson().toJson(getSubscriptions())));
        jsonObject.put(Constants.LoaderConstants.CUSTOMER_GROUP, Constants.LoaderConstants.CUSTOMER_GROUP_VALUE);
        jsonObject.put(Constants.LoaderConstants.TRACKING_ID, "YOUR_TRACKING_ID");
        // Read at call time, so the repeat post after getValidToken sends whatever token is stored
        // by then.
        jsonObject.put(Constants.LoaderConstants.TOKEN, RegisPreferences.getUpdatedToken());
        return jsonObject.toString();
    }

    private BaseModel postSubscriptions(LoaderResult<BaseModel> result) throws JSONException {
        createAndExecuteSyncPostCall(UrlFactory.getSubscriptionsUpdateURL(), getSubscriptionPostBody());
        // The error is copied into the caller's result, and null tells the caller there is no
        // reply to check.
        if (getError() != null) {
            result.setError(getError());
            return null;
        }
        return new Gson().fromJson(getResponse(), BaseModel.class);
    }

    /**
     * Retries once after signing in again when the token has expired; a valid token in the reply
     * is saved at once.
     */
    public LoaderResult<BaseModel> getSynchronousDataForSubscriptionUpdate(Context context) {
        LoaderResult<BaseModel> result = new LoaderResult<>();
        try {
            BaseModel data = postSubscriptions(result);
            // A reply with an invalid token triggers one fresh sign-in and one repeat post; a null
            // first reply skips both, leaving only the recorded error.
            if (data != null && !mGeneralBaseLoader.checkIfTokenValid(data)) {
                mGeneralBaseLoader.getValidToken(context);
                data = postSubscriptions(result);
            } else if (data != null) {
                // A valid first reply's token becomes the stored token for the next guest call.
                RegisPreferences.setUpdatedToken(data.getToken());
            }
            // On failure data is null and the result carries the error set by postSubscriptions.
            result.setData(data);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Subscription update failed: " + e.getMessage());
            result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, Constants.ERROR_PLEASE_TRY_AGAIN));
        }
        return result;
    }
}
