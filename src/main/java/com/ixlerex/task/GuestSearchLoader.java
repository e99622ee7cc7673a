/*
 * Searches for guests matching a first name, last name, phone number and email address by posting
 * them to the guest-search URL, then parses the reply into UserDetails. The constructor only
 * stores the criteria. loadDataInBackground runs getURLData, which posts the body and keeps the
 * executor's response and error in fields, and then puts either the error or the parsed data on
 * the LoaderResult.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.UserDetails;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestSearchLoader extends RetrofitNetworkExecutorImpl<LoaderResult<UserDetails>>
{
    private static final String TAG = GuestSearchLoader.class.getSimpleName();
    private String mFirstName,mLastName,mPhoneNumber,mEmailAddress;
    private String responseData;
    private HttpError responseError;

    public GuestSearchLoader(Context context,String firstName,String lastName,String phone,String emailAddress) 
    {
        super(context);
        mFirstName = firstName;
        mLastName = lastName;
        mPhoneNumber = phone;
        mEmailAddress = emailAddress;
    }
    
    /**
     * Returns the empty string if a JSONException is thrown. A null name or phone drops that key,
     * since JSONObject.put with a null value removes the mapping.
     */
    private String getPostBody()
    {
        JSONObject jsonObject = null;
        String jsonString = "";
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerGroup", "SC");
            jsonObject.put("FirstName", mFirstName);
            jsonObject.put("LastName", mLastName);
            jsonObject.put("Phone", mPhoneNumber);
            // mEmailAddress must not be null: toLowerCase would throw outside the JSONException
            // catch, and loadDataInBackground would turn that into the generic network error.
            jsonObject.put("EmailAddress", mEmailAddress.toLowerCase());
            jsonObject.put("Token", "YOUR_API_TOKEN");
            jsonObject.put("TrackingId", "YOUR_TRACKING_ID");
            jsonString =  jsonObject.toString();
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        return jsonString;
    }

    private void getURLData() 
    {
        String url =  UrlFactory.getGuestSearchURL();
        createAndExecuteSyncPostCall(url, getPostBody().toString());
        responseData = getResponse();
        responseError = getError();
    }

    @Override
    protected LoaderResult<UserDetails> loadDataInBackground() throws Exception
    {
        LoaderResult<UserDetails> loaderResult = new LoaderResult<UserDetails>();
        try 
        {
            getURLData();        
            // An executor error takes precedence; the response text is parsed only when there is
            // none.
            if(responseError != null)
            {
                loaderResult.setError(responseError);
                LogUtils.LOGD(TAG, "responseError: "+responseError.toString());
            }
            else
            {
                Gson gson = new Gson();
                UserDetails data = gson.fromJson(responseData, UserDetails.class);
                LogUtils.LOGD(TAG, "responseData: "+responseData);
                data = gson.fromJson(responseData, UserDetails.class);
                loaderResult.setData(data);   
            }
        }
        catch (Exception e) 
        {
            // Any exception in the request or the parse becomes this one error.
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,"Network Error. Please try again"));
        }
        return loaderResult;
    }

    @Override
    protected LoaderResult<UserDetails> buildEmptyResult()
    {
        return null;
    }
    
}
