/*
 * Hands each incoming push intent, with its extras, to PushHandler as a wakeful service and
 * reports RESULT_OK.
 */
package com.dornemex.beatapp.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.mustafaferhan.debuglog.DebugLog;

public class PushBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.i("Push notification received");
        ComponentName comp = new ComponentName(context.getPackageName(), PushHandler.class.getName());
        // Reuses the received intent with its component set to PushHandler, so the handler gets
        // the original extras. The wake lock is held until PushHandler calls
        // completeWakefulIntent.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
