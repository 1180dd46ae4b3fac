// Stand-in for the DebugLog logging helper (com.mustafaferhan.debuglog): i, d and e write the
// message to android.util.Log under one fixed tag.
package com.mustafaferhan.debuglog;

import android.util.Log;

public class DebugLog {
    public static final String TAG = "DebugLog";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
