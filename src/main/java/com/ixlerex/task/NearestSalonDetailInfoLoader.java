/*
 * Finds salons near a latitude and longitude within a radius, capped at a maximum count, through
 * blocking requests. The first call returns a list of StoreDetail. When more than one salon is
 * wanted that list is the result; otherwise a second call fetches full details for the first
 * store's ID and wraps them in a one-element list. getResponse and getError are read after each
 * call, so they reflect the most recent one.
 */
package com.ixlerex.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NearestSalonDetailInfoLoader extends RetrofitNetworkExecutorImpl<LoaderResult<List<StoreDetail>>>
{
    private double mLat;
    private double mLng;
    private int mRadius;
    private int mMaxSalon;
    public NearestSalonDetailInfoLoader(Context context, double lat, double lng, int radius, int maxSalon)
    {
        super(context);
        mLat = lat;
        mLng = lng;
        mRadius = radius;
        mMaxSalon = maxSalon;
    }

    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLng;
    }

    @Override
    protected LoaderResult<List<StoreDetail>> loadDataInBackground() {
        LoaderResult<List<StoreDetail>> loaderResult = new LoaderResult<>();
        try {
            // Coordinates go in as Double.toString text, so 44.98 becomes "44.98".
            String url = UrlFactory.getNearestSalonSearchURL(Double.toString(mLat),Double.toString(mLng),mRadius,mMaxSalon);
           Log.e("NearestSalonDetail","url "+url.toString());
            createAndExecuteSyncCall(url);

            String responseData = getResponse();
            HttpError responseError = getError();

            if(responseError != null)
            {
                loaderResult.setError(responseError);
            }
            else
            {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<StoreDetail>>(){}.getType();
                List<StoreDetail> stores= gson.fromJson(responseData,collectionType);
                // An empty list leaves the result with neither data nor error.
                if(!stores.isEmpty()) {
                    // Any mMaxSalon of 1 or less, including 0, takes the single-salon branch. For
                    // example, 5 returns the parsed list as it is, while 1 triggers the details
                    // request.
                    if(mMaxSalon>1){
                        loaderResult.setData(stores);
                    } else {
                        // a single salon was asked for: load the full details of the nearest one
                        String salonID = stores.get(0).getStoreID().toString();
                        String getURL = UrlFactory.getSalonDetailsURL(salonID);
                        createAndExecuteSyncCall(getURL);
                        String responseDataNew = getResponse();
                        HttpError responseErrorNew = getError();
                        if(responseErrorNew != null){
                            loaderResult.setError(responseErrorNew);
                        } else {
                            Gson gsonNew = new Gson();
                            // The detailed record replaces the summary from the search list.
                            StoreDetail data = gsonNew.fromJson(responseDataNew,StoreDetail.class);
                            List<StoreDetail> listData = new ArrayList<>();
                            Log.e("NearestSalonDetail","stores "+listData.size());
                            listData.add(data);
                            loaderResult.setData(listData);
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            // Any failure, including a parse error or a missing store ID, is reported with this
            // one message.
            loaderResult.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING,
                    "Error finding nearest store."));
        }

        return loaderResult;
    }
}
