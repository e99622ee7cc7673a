/*
 * Posts an UpdatePassword body, built from the stored profile id, user name and token plus the two
 * passwords, through the inherited Retrofit service. If the reply says the token is invalid, it
 * signs in again through GeneralBaseLoader and posts once more; the body is rebuilt then, so the
 * refreshed stored token is used. Only a reply carrying the success code updates the stored token
 * and password.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.UpdatePassword;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.Constants;
import com.ixlerex.util.RegisPreferences;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Changes the signed-in user's password (both given as SHA-1 hex), retrying once with a fresh
 * token; on success the new password replaces the stored one.
 */
public class UpdatePasswordLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BaseModel>>
{
    private String mNewPassword;
    private String mOldPassword;
    private Context mContext;
    private GeneralBaseLoader mGeneralBaseLoader;

    public UpdatePasswordLoader(Context context, String newPassword, String oldPassword)
    {
        super(context);
        mContext = context;
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        mGeneralBaseLoader = new GeneralBaseLoader();
    }

    private UpdatePassword getPostBody()
    {
        UpdatePassword updatePassword = new UpdatePassword();
        // Read on every call, not at construction, so the second post sees values refreshed by
        // getValidToken.
        updatePassword.setProfileID(RegisPreferences.getProfileId());
        updatePassword.setUserName(RegisPreferences.getUserName());
        updatePassword.setOldPassword(mOldPassword);
        updatePassword.setNewPassword(mNewPassword);
        updatePassword.setCustomerGroup(Constants.LoaderConstants.CUSTOMER_GROUP_VALUE);
        updatePassword.setToken(RegisPreferences.getUpdatedToken());
        updatePassword.setTrackingId("YOUR_TRACKING_ID");
        return updatePassword;
    }

    private BaseModel getURLData(LoaderResult<BaseModel> result)
    {
        Call<ResponseBody> callBack = mApiService.getUpdatePasswordUrl(UrlFactory.getUpdatePasswordURL(), getPostBody());
        executeSyncRequest(callBack);
        // The executor's error takes precedence: it is copied into the caller's result, and null
        // means there is no reply to inspect.
        if (getError() != null)
        {
            result.setError(getError());
            return null;
        }
        return new Gson().fromJson(getResponse(), BaseModel.class);
    }

    @Override
    protected LoaderResult<BaseModel> loadDataInBackground() throws Exception
    {
        LoaderResult<BaseModel> result = new LoaderResult<>();
        try
        {
            BaseModel data = getURLData(result);
            if (data != null && !mGeneralBaseLoader.checkIfTokenValid(data))
            {
                mGeneralBaseLoader.getValidToken(mContext);
                data = getURLData(result);
            }
            // Example: a reply whose response code differs from SUCCESS_CODE still becomes the
            // result data, but the stored password keeps its old value.
            if (data != null && Constants.LoaderConstants.SUCCESS_CODE.equals(data.getResponseCode()))
            {
                RegisPreferences.setUpdatedToken(data.getToken());
                RegisPreferences.setPassword(mNewPassword);
            }
            result.setData(data);
        }
        catch (Exception e)
        {
            // Any exception, such as a Gson parse failure, is reduced to this generic error.
            result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, Constants.ERROR_PLEASE_TRY_AGAIN));
        }
        return result;
    }
}
