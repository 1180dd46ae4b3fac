package com.dornemex.beatapp.activities;

import android.app.Activity;

import com.dornemex.beatapp.logic.FlowLogic;
import com.mustafaferhan.debuglog.DebugLog;

/**
 * Base of the app's activities. It counts the started activities over the whole app, so the app
 * enters the foreground when the first one starts and the background when the last one stops;
 * moving from one activity to another (MainActivity, RegisterProfileActivity) is not leaving.
 */
public class BaseActivity extends Activity {

    private static int __startedActivities = 0;

    /**
     * Set when the last activity stops only to be recreated (orientation change), so its new
     * instance's start is not an entering of the foreground either.
     */
    private static Boolean __changingConfigurations = false;

    @Override
    protected void onStart() {
        super.onStart();

        __startedActivities++;
        DebugLog.i("started activities: " + __startedActivities);

        if (__startedActivities == 1) {
            if (__changingConfigurations) {
                __changingConfigurations = false;
            } else {
                FlowLogic.shared().enterForegroundHandler();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        __startedActivities--;
        DebugLog.i("started activities: " + __startedActivities);

        if (__startedActivities == 0) {
            if (isChangingConfigurations()) {
                __changingConfigurations = true;
            } else {
                FlowLogic.shared().enterBackgroundHandler();
            }
        }
    }
}
