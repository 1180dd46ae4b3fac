// Stand-in for Google Play services' LocationAvailability: whether the device has a position
// (see FusedLocationProviderApi.getLocationAvailability).
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
