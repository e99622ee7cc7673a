/*
 * Fetches open tickets for a salon with an async call and reports them to a TaskResultListener.
 * getUrlDataAndExecute starts the request; receiveResponse parses the JSON array into a Ticket
 * list and passes it on, while onErrorResponse forwards the HttpError.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerex.data.Ticket;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;
import com.ixlerex.util.RegisPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OpenTicketsTask extends RetrofitNetworkExecutorImpl<String> {

    private final TaskResultListener<List<Ticket>> listener;
    private String salonId;

    /**
     * Uses salon id "0" when none is given.
     */
    public OpenTicketsTask(Context context, TaskResultListener<List<Ticket>> listener) {
        this(context, "0", listener);
    }

    public OpenTicketsTask(Context context, String salonId, TaskResultListener<List<Ticket>> listener) {
        super(context);
        this.listener = listener;
        this.salonId = salonId;
    }

    public void getUrlDataAndExecute() {
        String uRL = UrlFactory.getOpenTicketsUrl(this.salonId);
        createAndExecuteAsyncCall(uRL);
    }

    @Override
    public void receiveResponse(String result) {
        // A non-empty body is parsed; an empty or null one is passed to the listener as a success
        // with a null list, not as an error.
        if(!TextUtils.isEmpty(result))
        {
            LogUtils.LOGD("OPENTICKETS", result);
            try {
                List<Ticket> ticketList = convertToObject(result);
                listener.handleNetworkRequestSuccess(ticketList);
                // Runs only after the listener has been called; an empty ticket list sets the
                // rate-us ask-me-later flag to false.
                if(ticketList.size() == 0)
                    RegisPreferences.setRateUsAskMeLater(false);
            }
            catch(Exception e) {
                // Exceptions from parsing or from the listener are only logged; after a parse
                // failure the listener is never called.
                LogUtils.LOGD("EXCEPTION", e.getMessage());
            }
        }
        else
        {
            LogUtils.LOGD("OPENTICKETS", "Received null response from server");
            listener.handleNetworkRequestSuccess(null);
        }
    }

    @Override
    public void onErrorResponse(HttpError error) {
        LogUtils.LOGD("OPENTICKETS", error.getDescription());
        listener.handleNetworkRequestError(error);
    }

    /**
     * Gson builds a Collection of Ticket, which is copied into a new ArrayList so callers get a
     * mutable list.
     */
    public List<Ticket> convertToObject(final String result) throws Exception {
        // create a type that is used by Gson to create new instance
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Ticket>>() {
        }.getType();

        Collection<Ticket> ticketList = gson.fromJson(result, collectionType);
        // return new ArrayList
        return new ArrayList<Ticket>(ticketList);

    }
}
