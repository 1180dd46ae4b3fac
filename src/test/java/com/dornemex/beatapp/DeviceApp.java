package com.dornemex.beatapp;

import android.provider.Settings;

/**
 * The app as a device starts it: a device has an ANDROID_ID before any app runs, which
 * Robolectric leaves unset. Everything else is App's own.
 */
public class DeviceApp extends App {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
