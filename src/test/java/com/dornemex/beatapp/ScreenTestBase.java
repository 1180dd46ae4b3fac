package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ProfileModel;

import java.io.File;
import java.util.Calendar;

/**
 * What the tests of MainActivity's screens share: a saved profile, the device's position, the
 * shown screen, a finger's press and the sidebar.
 */
public abstract class ScreenTestBase extends AppTestBase {

    protected MainActivity activity;

    /** Serves stubs/backend/data/themes.json (one content per theme id) in place of the sample data. */
    protected static void serveThemesData() throws Exception {
        backend.stop();
        backend = BackendServer.start(backendUrl(), new File("stubs/backend/data/themes.json"));
    }

    /**
     * Starts MainActivity with the profile an earlier run leaves (a man of 25, registered), which
     * passes checkRegister and checkProfile.
     */
    protected void start() {
        ProfileModel profile = new ProfileModel();
        profile.name = "Ana";
        profile.surname = "Novak";
        profile.email = "ana@example.com";
        profile.gender = 1;
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -25);
        profile.birthDate = birth.getTime();
        Main.shared().currentProfile = profile;
        Main.saveLocalProfile();
        activity = startMain().get();
    }

    /** The device's position, as its location providers report it. */
    protected static void deviceAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected static Fragment shown() {
        return FlowLogic.shared().currentFragment;
    }

    protected static View screen() {
        return shown().getView();
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        idle();
    }

    /** A finger pressing and lifting on the view. */
    protected static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** Opens the sidebar with the shown screen's header button (menu or back) and taps the item. */
    protected void menuItem(int itemBtn) {
        View sidebarBtn = screen().findViewById(R.id.sidebarBtn);
        press(sidebarBtn != null ? sidebarBtn : screen().findViewById(R.id.backBtn));
        activity.findViewById(itemBtn).performClick();
        idle();
    }
}
