// Stand-in for Google Play services' ConnectionResult: the error code passed to
// GoogleApiClient.OnConnectionFailedListener (the stand-in client never fails to connect).
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
