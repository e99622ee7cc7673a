/*
 * Requests an access token for feedback with a synchronous post of the client id and secret
 * constants. The token string is taken from the reply's accessToken field and returned in a
 * LoaderResultRetrofit. A transport error is passed through as it is. A reply that is not JSON, or
 * that lacks accessToken, becomes a conversion error.
 */
package com.ixlerex.task;

import android.content.Context;

import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTokenForFeedbackLoader extends RetrofitNetworkExecutorImpl<LoaderResultRetrofit<String>> {

    private static final String CLIENTSECRET = "YOUR_CLIENT_SECRET";
    private static final String CLIENTID = "YOUR_CLIENT_ID";
    private static final String LOG_TAG = LogUtils.makeLogTag(RequestTokenForFeedbackLoader.class);

    public RequestTokenForFeedbackLoader(Context context) {
        super(context);
    }

    private void getUrlDataAndExecute() {
        String url = UrlFactory.getRequestTokenForFeedbackUrl();
        createAndExecuteSyncPostCall(url, getPostBody().toString());
    }

    /**
     * On a JSONException the empty string is returned and sent as the body.
     */
    private String getPostBody() {
        JSONObject postData = new JSONObject();
        String postString = "";
        try {
            postData.put("clientId", CLIENTID);
            postData.put("clientSecret", CLIENTSECRET);
            postString = postData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postString;
    }

    @Override
    protected LoaderResultRetrofit<String> loadDataInBackground() throws Exception {

        LoaderResultRetrofit<String> result = new LoaderResultRetrofit<>();
        try {
            getUrlDataAndExecute();
            String response = null;
            HttpError error = getError();
            response = getResponse();
            if (error != null) {
                result.setError(error);
            } else {
                // JSONObject throws on a null or malformed response, and getString throws when
                // accessToken is missing; both end in the catch below.
                JSONObject jsonObject = new JSONObject(response);
                String token = jsonObject.getString("accessToken");
                result.setData(token);
            }
        } catch (Exception exc) {
            result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Error finding nearest store."));
        }
        return result;
    }
}
