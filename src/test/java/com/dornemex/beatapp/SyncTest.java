/*
 * Checks the data sync against the local BackendServer in three ways. First, syncData fills Main's
 * offline lists, which must read back after an app restart. Second, a higher app_build in the
 * served data must raise an update notification. Third, stats sessions closed locally must be
 * uploaded, and all three of their queues emptied in memory and in local settings. Each test first
 * waits until a deviceID is saved, so it starts from a registered device. The update test swaps
 * the server for one serving a changed copy of sample.json and restores the original in finally,
 * so later tests see the usual data.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bleesk.likit.R;
import com.dornemex.beatapp.backend.BackendServer;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.logic.StatsLogic;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.GeofenceModel;
import com.dornemex.beatapp.models.WifiModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2, the sync with the backend: the lists saved offline, the update notification of a newer
 * build, the stats sessions uploaded each minute.
 */
public class SyncTest extends AppTestBase {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void registered() {
        app = RuntimeEnvironment.getApplication();
        // Taken from the Robolectric application, so its shadow sees the notifications the app
        // posted.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("device registered", () -> !Base.shared().readLocalSetting("deviceID").isEmpty());
    }

    /**
     * Sync counts as done only when all four lists have non-empty saved settings; one empty key
     * means that response has not been stored yet.
     */
    private static boolean allSaved() {
        for (String key : new String[] {"dbUsers", "dbBeacons", "dbWifis", "dbGeofences"}) {
            if (Base.shared().readLocalSetting(key).isEmpty()) return false;
        }
        return true;
    }

    @Test
    public void syncSavesTheListsOffline() throws Exception {
        FlowLogic.shared().syncData();
        waitFor("lists saved", SyncTest::allSaved);

        // Restarting drops the in-memory state, so the values below come from what was saved
        // offline.
        Host.restartApp(this);

        // read back by the next start
        assertEquals(2, Main.shared().dbUsers.length);
        assertEquals("Book Shop", Main.userByID(2).name);
        BeaconModel[] beacons = Main.shared().dbBeacons;
        assertEquals(2, beacons.length);
        // Beacons carry nested content and loyalty objects, and these ids show the nesting
        // survives the save and reload.
        assertEquals(101, beacons[0].content.ID);
        assertEquals(201, beacons[0].loyaltySpot.loyalty.ID);
        WifiModel wifi = Main.shared().dbWifis[0];
        assertEquals("02:00:00:00:c0:ff", wifi.bssid);
        assertEquals(103, wifi.content.ID);
        GeofenceModel geofence = Main.shared().dbGeofences[0];
        assertEquals(150.0, geofence.radius, 0);
        // A geofence's contents sit inside ext_contents entries, one level deeper than a beacon's
        // content.
        assertEquals(106, geofence.ext_contents.get(0).content.ID);
        // the backend's build 100 is not newer than the app's
        assertNull(shadowOf(notifications).getNotification(999999));
    }

    @Test
    public void aNewerBuildPostsTheUpdateNotification() throws Exception {
        // Reads the shared sample data as JSON and changes only app_build, so everything else the
        // sync sees stays the same.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/data/sample.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.addProperty("app_build", "192");
        File newer = new File("target/newer-build/sample.json");
        // mkdirs creates target/newer-build if it is missing, since Files.write needs the folder
        // to exist.
        newer.getParentFile().mkdirs();
        Files.write(newer.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first so the new one can take the same backendUrl.
        backend.stop();
        backend = BackendServer.start(backendUrl(), newer);
        try {
            FlowLogic.shared().syncData();
            waitFor("update notification", () -> shadowOf(notifications).getNotification(999999) != null);
        } finally {
            backend.stop();
            backend = BackendServer.start(backendUrl(), new File("stubs/backend/data/sample.json"));
        }

        Notification update = shadowOf(notifications).getNotification(999999);
        assertEquals(app.getString(R.string.APP_UPDATE_NOTIFICATION), shadowOf(update).getContentText());
        // getSavedIntent unwraps the PendingIntent, so its action and data can be checked without
        // firing it.
        Intent store = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bleesk.likit", store.getDataString());
        // the store opens only from the notification
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void statsSessionsAreUploadedAndTheirQueuesEmptied() throws Exception {
        FlowLogic.shared().syncData();
        waitFor("lists saved", SyncTest::allSaved);
        // sessions as ranging records them: a beacon, a Wi-Fi network and a geofence left behind
        StatsLogic.addPathPoint(Main.shared().dbBeacons[0], 1);
        StatsLogic.closeLastSession();
        StatsLogic.addPathPoint(Main.shared().dbWifis[0], 1);
        StatsLogic.closeLastWifiSession();
        StatsLogic.addPathPoint(Main.shared().dbGeofences[0]);
        StatsLogic.closeLastGeofenceSession();
        // Counting before the upload keeps the check relative, since earlier syncs may already
        // have stored sessions.
        int before = backend.statsSessionsCount();

        // what the minute's stats timer runs
        FlowLogic.shared().saveStatsSync();

        // The upload runs in the background. All three in-memory queues must drain before the
        // saved copies and the server count are checked.
        waitFor("queues emptied", () -> Main.shared().endedStatsSessions.isEmpty()
                && Main.shared().wifiEndedStatsSessions.isEmpty() && Main.shared().geofenceEndedStatsSessions.isEmpty());
        assertEquals(before + 3, backend.statsSessionsCount());
        // Each queue is saved as a JSON array, so an empty one reads back as [].
        assertEquals("[]", Base.shared().readLocalSetting("endedStatsSessions"));
        assertEquals("[]", Base.shared().readLocalSetting("wifiEndedStatsSessions"));
        assertEquals("[]", Base.shared().readLocalSetting("geofenceEndedStatsSessions"));
    }
}
