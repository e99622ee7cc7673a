/*
 * Fetches the open tickets and starts one salon brand service request for each ticket, with a
 * listener built around that ticket. OpenTicketsTask delivers the list to TicketsListener. On
 * success, and only while display notifications are on in RegisPreferences, every ticket gets a
 * request with its store ID, a fresh random request ID and the site ID from resources. Request
 * errors end the work with nothing further done.
 */
package com.ixlerex.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixlerex.R;
import com.ixlerex.RegisApplication;
import com.ixlerex.data.Ticket;
import com.ixlerex.network.HttpError;
import com.ixlerex.request.SalonBrandServiceRequest;
import com.ixlerex.task.OpenTicketsTask;
import com.ixlerex.task.SalonBrandServiceListener;
import com.ixlerex.task.SalonBrandServiceTask;
import com.ixlerex.task.TaskResultListener;
import com.ixlerex.util.RegisPreferences;

import java.util.List;
import java.util.UUID;

public class RegisBootService extends IntentService {

    public RegisBootService()
    {
        super("RegisBootService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        new OpenTicketsTask(RegisApplication.getInstance(), new TicketsListener()).getUrlDataAndExecute();
    }

    private class TicketsListener implements TaskResultListener<List<Ticket>>
    {
        /**
         * Errors are dropped: there is no retry and nothing is shown.
         */
        @Override public void handleNetworkRequestError(HttpError error)
        {
        }

        @Override public void handleNetworkRequestSuccess(List<Ticket> data)
        {
            // With notifications turned off, or an empty reply (a null list), no per-ticket
            // requests are made at all.
            if (data != null && RegisPreferences.isDisplayNotificationOn())
            {
                for (Ticket t : data)
                {
                    String salon = String.valueOf(t.getStoreId());
                    String token = "YOUR_SALON_SERVICE_TOKEN";
                    // Each ticket's request gets its own random UUID, so two tickets never share a
                    // request ID.
                    String reqID = UUID.randomUUID().toString();
                    // getResources here comes from the enclosing service, since this is a
                    // non-static inner class.
                    int siteID = Integer.valueOf(getResources().getInteger(R.integer.site_id));
                    SalonBrandServiceRequest request = new SalonBrandServiceRequest(salon, token, reqID, siteID);
                    // The ticket itself goes to the listener, so each reply can be matched back to
                    // the ticket that caused it.
                    SalonBrandServiceTask task = new SalonBrandServiceTask(RegisApplication.getInstance(), request, new SalonBrandServiceListener(true, t));
                    task.getUrlAndExecute();
                }
            }
        }
    }
}
