/*
 * Fetches the force-update URL with a synchronous call and returns a LoaderResultRetrofit. The
 * result holds either the call's HttpError or the body parsed by Gson into ForceUpdatesResult.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlerex.data.ForceUpdatesResult;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

public class ForceUpdateDataLoader extends RetrofitNetworkExecutorImpl<LoaderResultRetrofit<ForceUpdatesResult>>
{

    public ForceUpdateDataLoader(Context context)
    {
        super(context);
    }

    private void getURLData()
    {
        String post = UrlFactory.getForceUpdateUrl();
        createAndExecuteSyncCall(post);
    }

    @Override
    protected LoaderResultRetrofit<ForceUpdatesResult> loadDataInBackground() throws Exception
    {
        LoaderResultRetrofit<ForceUpdatesResult> result = new LoaderResultRetrofit<>();
        // The response and error are read only after getURLData returns. Nothing here catches
        // exceptions, so a Gson parse failure leaves loadDataInBackground as a thrown exception
        // rather than as an error in the result.
        getURLData();
        String responseData = getResponse();
        HttpError responseError = getError();
        if (responseError != null)
        {
            result.setError(responseError);
        }
        else
        {
            Gson gson = new Gson();
            ForceUpdatesResult data = gson.fromJson(responseData, ForceUpdatesResult.class);
            result.setData(data);
        }
        return result;
    }
}
