/*
 * Fetches banner promotions synchronously and returns a LoaderResult holding either the HttpError
 * or the parsed BannerData. Before returning, it reverses the promotion list in place, marks every
 * promotion as not yet clicked and stamps each with the current time as the time of the API call.
 */
package com.ixlerex.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixlerex.data.BannerData;
import com.ixlerex.data.Promotion;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import java.util.Calendar;
import java.util.Collections;

public class GetPromotionBannerLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BannerData>> {

    public GetPromotionBannerLoader(Context context) {
        super(context);

    }

    private void getUrlDataAndExecute()
    {
        String url = UrlFactory.getBannerPromotionsUrl();
        createAndExecuteSyncCall(url);
    }

    @Override
    protected LoaderResult<BannerData> loadDataInBackground() {

        LoaderResult<BannerData> r = new LoaderResult<>();
        getUrlDataAndExecute();
        HttpError error = getError();
        // The response is read even on error but is used only on the success branch.
        String data = getResponse();
        if(error!=null)
        {
            r.setError( error);
            Log.e("PromotionBannerLoader","error " +error.getDescription());

        }
        else
        {
            Gson gson = new Gson();
            BannerData mBannerData = gson.fromJson(data, BannerData.class);
            // The list is reversed in place, so [A, B, C] from the server becomes [C, B, A] for
            // callers.
            Collections.reverse(mBannerData.getPromotions());
            for (Promotion promotion : mBannerData.getPromotions())
            {
                promotion.setClickedOnce(false);
                // Each promotion gets its own Calendar from getInstance, all set to roughly the
                // same moment, so callers can later measure the age of this fetch.
                promotion.setDateOfAPICall(Calendar.getInstance());
            }
            r.setData(mBannerData);
        }
        
        return r;
    }
}
