/*
 * Starts RegisBootService whenever this receiver gets a broadcast, handing the work to a service
 * so that onReceive returns at once.
 */
package com.ixlerex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlerex.service.RegisBootService;

public class RegisBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i = new Intent(context, RegisBootService.class);
        context.startService(i);
    }
}
