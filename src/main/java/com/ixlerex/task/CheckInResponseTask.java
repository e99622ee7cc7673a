/*
 * Posts a check-in built from CheckInData asynchronously and turns the reply into a
 * CheckInResponse constant for the listener. receiveResponse logs the raw text and runs it through
 * convert. convert strips one leading and one trailing double quote, maps the rest with valueOf,
 * and falls back to UNKNOWN for text that matches no constant. Call errors go to the listener
 * unchanged.
 */
package com.ixlerex.task;

import android.content.Context;
import android.util.Log;

import com.ixlerex.data.CheckInData;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutor;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

public class CheckInResponseTask extends RetrofitNetworkExecutor<CheckInResponse>
{
    private CheckInData checkInData;
    private final TaskResultListener<CheckInResponse> listener;

    public CheckInResponseTask(Context context, CheckInData checkin,
                               TaskResultListener<CheckInResponse> listener)
    {
        super(context);
        this.listener = listener;
        checkInData = checkin;
    }

    public void getUrlDataAndExecute()
    {
        String checkIn = UrlFactory.getCheckInURL(checkInData);
        createAndExecuteAsyncPostCall(checkIn);
    }

    @Override
    protected CheckInResponse loadDataInBackground() throws Exception
    {
        return null;
    }

    @Override
    protected CheckInResponse buildEmptyResult() {
        return null;
    }

    @Override
    public void receiveResponse(String response)
    {
        LogUtils.LOGD("CHECKIN", response);

        // If anything in this block throws before the listener runs, the stack trace is printed
        // and the listener gets no callback.
        try {
            CheckInResponse cir = convert(response);
            LogUtils.LOGD("CHECKIN", cir.toString());
            listener.handleNetworkRequestSuccess(cir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(HttpError e)
    {
        LogUtils.LOGD("CHECKIN", e.getDescription());
        listener.handleNetworkRequestError(e);
    }

    public CheckInResponse convert(String result) throws Exception
    {
        // A JSON string reply arrives wrapped in quotes, such as "\"X\"". The two trims reduce it
        // to X, the bare constant name.
        if (result.startsWith("\""))
        {
            result = result.substring(1);
        }

        if (result.endsWith("\""))
        {
            result = result.substring(0, result.length() - 1);
        }

        CheckInResponse r;

        try
        {
            // valueOf needs an exact, case-sensitive match; any other text, including the empty
            // string, lands in the catch and gives UNKNOWN.
            r = CheckInResponse.valueOf(result);
        }
        catch (Exception e)
        {
            Log.e("CHECKIN", "Unexpected response trying to check-in: " + result);
            r = CheckInResponse.UNKNOWN;
        }

        return r;
    }
}
