package com.dornemex.beatapp;

import static com.dornemex.beatapp.Offers.lastPathPoint;
import static com.dornemex.beatapp.Offers.listed;
import static com.dornemex.beatapp.Offers.notifications;
import static com.dornemex.beatapp.Offers.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_0_2;
import com.dornemex.beatapp.logic.FlowLogic;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 5: the device's position inside a geofence brings its offer. Positions are fed to Android's
 * LocationManager, which the Google location stand-in reads.
 */
public class GeofenceOffersTest extends AppTestBase {

    private static LocationManager locationManager() {
        return (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Waits until the geofences are synced and the app asks for location updates. */
    static void waitForGeofenceRanging() {
        waitFor("location updates for the synced geofences", () -> Main.shared().dbGeofences != null
                && !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    /** Starts the main screen once the device is registered (its modules known). */
    private ActivityController<MainActivity> startMainRegistered() {
        waitFor("device registration", () -> Main.shared().deviceID != null);
        return startMain();
    }

    @Test
    public void positionInGeofenceShowsItsOfferInTheForeground() {
        saveProfile(MALE, 30);
        ActivityController<MainActivity> main = startMainRegistered();
        waitForGeofenceRanging();

        deviceAt(46.0572, 14.5061); // about 40 m from the Book Shop street geofence's centre

        waitFor("the video's theme screen", () -> main.get().getFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ThemeFragment_0_2);
        assertEquals(FlowLogic.CURRENT_SCREEN_CONTENT, FlowLogic.shared().current_screen);
        assertEquals(104, Main.shared().contentsList.get(0).content.ID);
        assertEquals(21, lastPathPoint(Main.shared().geofenceStatsSessions).geofenceID);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void positionInGeofenceNotifiesItsOfferInTheBackground() {
        saveProfile(MALE, 30);
        ActivityController<MainActivity> main = startMainRegistered();
        waitForGeofenceRanging();
        main.pause().stop(); // the user leaves the app

        deviceAt(46.0572, 14.5061);

        waitFor("the stats path point", () -> lastPathPoint(Main.shared().geofenceStatsSessions) != null);
        assertEquals(21, lastPathPoint(Main.shared().geofenceStatsSessions).geofenceID);
        assertNotNull(listed(104));
        assertTrue(notified("See what is new at the Book Shop"));
    }
}
