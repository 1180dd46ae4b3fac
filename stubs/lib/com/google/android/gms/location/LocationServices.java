// Stand-in for Google Play services' LocationServices: API (added to a GoogleApiClient) and
// FusedLocationApi, which stands for the device's position by reading Android's LocationManager
// (see FusedLocationProviderApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
