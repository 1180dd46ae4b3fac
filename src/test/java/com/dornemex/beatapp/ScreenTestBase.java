package com.dornemex.beatapp;


import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.logic.FlowLogic;

import java.io.File;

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
        saveProfile(MALE, 25);
        activity = startMain().get();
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
