// Stand-in for Google Play services' LocationRequest: the setters GeofencesLogic calls, each
// returning the request. The values are not applied: the stand-in FusedLocationApi forwards every
// position the device reports (see FusedLocationProviderApi).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }
}
