/*
 * Asks for a password reset for a username. It builds a ForgotPassword body holding the username
 * and fixed group, token and tracking values, and sends it synchronously through the Retrofit
 * service's forgot-password call. The reply is parsed into a BaseModel inside a LoaderResult. Any
 * exception during the call or the parsing becomes an EXCEPTION_WHILE_CONVERTING error with a
 * fixed message.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.BaseModel;
import com.ixlerex.data.ForgotPassword;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ForgotPasswordLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BaseModel>>
{
    private String mUserName;
    public ForgotPasswordLoader(Context context, String username)
    {
        super(context);
        mUserName = username;
    }
    private ForgotPassword getPostBody()
    {
        ForgotPassword forgotPassword = new ForgotPassword();
        forgotPassword.setUserName(mUserName);
        forgotPassword.setCustomerGroup("SC");
        forgotPassword.setToken("YOUR_FORGOT_PASSWORD_TOKEN");
        forgotPassword.setTrackingId("YOUR_TRACKING_ID");
        return forgotPassword;
    }

    private void getURLData()
    {
        String post = UrlFactory.getForgotPasswordURL();
        // When mApiService is null no request is sent, and the result is built from whatever
        // getResponse and getError then return.
        if(mApiService !=null)
        {
            Call< ResponseBody> callBack = mApiService.getForgotPasswordUrl(post,getPostBody());
            // The Retrofit call is built directly here because this endpoint takes a typed body
            // object rather than a URL alone.
            executeSyncRequest(callBack);
        }

    }

    @Override
    protected LoaderResult<BaseModel> loadDataInBackground() throws Exception
    {
        LoaderResult<BaseModel> result = new LoaderResult<>();
        try
        {
            getURLData();
            String responseData = getResponse();
            HttpError responseError = getError();
            // The error is checked first; the body is parsed only when there is no error.
            if (responseError != null)
            {
                result.setError(responseError);
            }
            else
            {
                Gson gson = new Gson();
                // Gson gives null for an empty or null reply, which leaves null data and no error
                // in the result.
                BaseModel data = gson.fromJson(responseData, BaseModel.class);
                result.setData(data);
            }
        }
        catch (Exception e)
        {
            HttpError error = new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Network Error. Please try again");
            result.setError(error);
        }

        return  result;
    }
}
