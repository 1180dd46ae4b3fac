/*
 * Starts BootstrapAllService whenever this receiver gets a broadcast, without checking the
 * intent's action or extras.
 */
package com.dornemex.beatapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mustafaferhan.debuglog.DebugLog;

public class Autostart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("Service starting");
        Intent serviceIntent = new Intent(context, BootstrapAllService.class);
        // A started service keeps running after onReceive returns.
        context.startService(serviceIntent);
        DebugLog.i("Service started");
    }

}
