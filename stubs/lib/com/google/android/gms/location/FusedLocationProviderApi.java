// Stand-in for Google Play services' FusedLocationProviderApi (LocationServices.FusedLocationApi):
// the device's position, read from android.location.LocationManager of the client's context, so a
// host (or a Robolectric test through ShadowLocationManager) can feed positions.
// - getLastLocation: the newest last known location over all providers, or null.
// - getLocationAvailability: available when getLastLocation is not null.
// - requestLocationUpdates: registers, on every provider, an android LocationListener (called on
//   the main looper, no minimum time or distance) that forwards each position to the given
//   listener; a second request for the same listener replaces the first.
// - removeLocationUpdates: unregisters it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(getLastLocation(client) != null);
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);

        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        forwarders.put(listener, forwarder);

        LocationManager manager = locationManager(client);
        for (String provider : manager.getAllProviders()) {
            manager.requestLocationUpdates(provider, 0L, 0.0F, forwarder, Looper.getMainLooper());
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) locationManager(client).removeUpdates(forwarder);
    }
}
