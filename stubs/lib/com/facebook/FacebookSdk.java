// Stand-in for the Facebook Android SDK's FacebookSdk: sdkInitialize has nothing to set up here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
