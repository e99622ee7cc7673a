/*
 * Fetches the list of non-participating salons in the background and saves it to RegisPreferences.
 * getUrlDataAndExecute starts the async call. receiveResponse leaves the stored list unchanged
 * unless the reply parses, its message equals "Success" ignoring case and the list is non-empty.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlerex.data.NonParticipatingSalonData;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

public class NonParticipatingSalonTask extends RetrofitNetworkExecutorImpl<String> {
    public NonParticipatingSalonTask(Context context) {
        super(context);
    }

    public void getUrlDataAndExecute() {
        String uRL = UrlFactory.getNonParticipatingSalonURL();
        createAndExecuteAsyncCall(uRL);
    }

    @Override
    public void receiveResponse(String result) {

        if (!TextUtils.isEmpty(result)) {
            try {
                Gson gson = new Gson();
                NonParticipatingSalonData npslonData = gson.fromJson(result, NonParticipatingSalonData.class);
                if (npslonData.getMessage().equalsIgnoreCase("Success") && !TextUtils.isEmpty(npslonData.getNpSalonList())) {
                    RegisPreferences.setNonParticipantSalons(npslonData.getNpSalonList());
                }
            } catch (Exception e) {
                // Parse failures, including a null message, are only logged.
                LogUtils.LOGD("NonParticipatingSalonTask", e.getMessage());
            }
        }
    }

    /**
     * HTTP errors are dropped, leaving the stored list as it was.
     */
    @Override
    public void onErrorResponse(HttpError error) {
    }
}
