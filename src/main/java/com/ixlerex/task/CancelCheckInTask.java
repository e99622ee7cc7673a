/*
 * Cancels a check-in with an asynchronous POST to the URL built from the ticket ID. The outcome
 * goes to the listener: the raw response string on success, the HttpError on failure. Callers
 * start it with getUrlDataAndExecute. loadDataInBackground and buildEmptyResult return null, and
 * results arrive through receiveResponse and onErrorResponse instead.
 */
package com.ixlerex.task;

import android.content.Context;

import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutor;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

public class CancelCheckInTask extends RetrofitNetworkExecutor<String>
{
    private final TaskResultListener<String> listener;

    private String ticketId;

    public CancelCheckInTask(Context context, String ticketId, TaskResultListener<String> listener)
    {
        super(context);
        this.listener = listener;
        this.ticketId=ticketId;
    }

    public void getUrlDataAndExecute()
    {
        String checkIn = UrlFactory.getCancelCheckIn(ticketId);
        createAndExecuteAsyncPostCall(checkIn);
    }

    @Override
    protected String loadDataInBackground() throws Exception
    {
        return null;
    }

    @Override
    protected String buildEmptyResult()
    {
        return null;
    }

    @Override
    public void receiveResponse(String response)
    {
        LogUtils.LOGD("CANCEL CHECKIN", "SUCCESS");
        // The response text is passed on unparsed; its meaning is left to the listener.
        listener.handleNetworkRequestSuccess(response);
    }

    @Override
    public void onErrorResponse(HttpError e)
    {
        LogUtils.LOGD("CANCEL CHECKIN", e.getDescription());
        listener.handleNetworkRequestError(e);
    }
}
