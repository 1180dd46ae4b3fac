/*
 * Tests offer notifications, pushed campaigns, the boot autostart and the switch between
 * foreground and background modes. Before each test, registered() waits until the app's start
 * registration has stored the module list. Host.push delivers a backend answer as a push. Posted
 * notifications are read from the Robolectric NotificationManager shadow, and tap sends a
 * notification's PendingIntent and builds MainActivity from the intent it started. Results are
 * checked on the Main, FlowLogic, WifiLogic and GeofencesLogic singletons, the locally saved
 * settings and the test backend.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.activities.RegisterProfileActivity;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_0_2;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_6_1;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.logic.GeofencesLogic;
import com.dornemex.beatapp.logic.StatsLogic;
import com.dornemex.beatapp.logic.WifiLogic;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.services.BootstrapAllService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Jobs 16 to 19: a tap on an offer notification, a pushed campaign, the boot autostart and the
 * app's foreground and background modes.
 */
public class ServicesTest extends ScreenTestBase {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void registered() {
        // The application's shadow is where started activities are recorded, and the
        // NotificationManager's shadow lists what has been posted.
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // App's start registers the device; a push or a notification tap comes after that.
        waitFor("device registered", () -> !Base.shared().readLocalSetting("modules").isEmpty());
    }

    /** The user taps the notification: Android sends its PendingIntent, which starts MainActivity. */
    private ActivityController<MainActivity> tap(Notification notification) throws Exception {
        // Sending the PendingIntent makes Robolectric record the activity start on the
        // application.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> main = track(Robolectric.buildActivity(MainActivity.class, started).setup());
        idle();
        return main;
    }

    /**
     * Returns the first item of the live offers list whose content has the id, or null.
     */
    private static ContentsListItemModel listItem(long contentID) {
        for (ContentsListItemModel item : Main.shared().contentsList) {
            if (item.content != null && item.content.ID == contentID) return item;
        }
        return null;
    }

    // ---- job 16: notifications

    @Test
    public void notificationTapOpensTheOfferThroughItsList() throws Exception {
        // With a male profile, campaign 301 resolves to content 104. Without a profile it resolves
        // to 106, as pushedCampaignBecomesANotifiedOffer shows.
        saveProfile(MALE, 36);
        Host.push(Host.campaignAnswer(301));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // With no activity shown, the push is notified; one notification is posted.
        assertEquals(1, posted.size());

        tap(posted.get(0));

        // the all-offers list previews the offer: the geofence's own video content 104
        waitFor("offer shown", () -> shown() instanceof ThemeFragment_0_2);
        assertEquals(104, Main.shared().currentProcess.content.ID);
        // The offer opens as a preview from sidebar item 1. contentFromID is back at 0, and the
        // notification is gone once the offer is shown.
        assertEquals(FlowLogic.CURRENT_SCREEN_PREVIEW, FlowLogic.shared().current_screen);
        assertEquals(1, FlowLogic.shared().sidebarCurrentItem);
        assertEquals(0, Main.shared().contentFromID);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void loyaltyNotificationOpensTheLoyaltiesListAlsoInARunningApp() throws Exception {
        saveProfile(MALE, 36);
        ActivityController<MainActivity> main = startMain();
        // Pausing and stopping puts the app in the background, so the push below is notified.
        main.pause().stop();
        Host.push(Host.wifiCampaignAnswer());
        // The loyalty is stored asynchronously, so it is polled.
        waitFor("coupon's loyalty stored", () -> Main.getLoyaltyPointsItemWithID(203) != null);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(listItem(103).content.isLoyalty);

        // MainActivity is single top: the running one gets the intent
        posted.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // The new intent goes to the same controller, which is then restarted and resumed.
        main.newIntent(tapped).restart().resume();
        idle();

        waitFor("coupon shown", () -> shown() instanceof ThemeFragment_6_1);
        // The coupon opens from sidebar item 3.
        assertEquals(3, FlowLogic.shared().sidebarCurrentItem);
        assertEquals(103, Main.shared().currentProcess.content.ID);
        assertNotNull(Main.shared().currentProcess.loyalty);
        press(screen().findViewById(R.id.redeem_btn));
        // Redeeming is counted at the backend for this device and loyalty 203, reaching exactly 1
        // point.
        waitFor("the coupon redeemed at the backend", () -> backend.points(Main.shared().deviceID, 203) == 1);
    }

    // ---- job 17: push campaign

    @Test
    public void pushedCampaignBecomesANotifiedOffer() throws Exception {
        Host.push(Host.campaignAnswer(301));

        // no profile: the geofence's extended content 106 applies to everybody
        ContentsListItemModel item = listItem(106);
        // Checks that the pushed offer is the only list item, is not a loyalty, has a notification
        // date, and is saved as JSON in the contentsList setting.
        assertNotNull(item);
        assertEquals(1, Main.shared().contentsList.size());
        assertFalse(item.content.isLoyalty);
        assertNotNull(item.notifDate);
        assertTrue(Base.shared().readLocalSetting("contentsList").contains("\"id\":106"));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Reading night at the Book Shop", shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void pushRules() throws Exception {
        // a campaign pushed again is one offer, notified again
        Host.push(Host.campaignAnswer(301));
        Host.push(Host.campaignAnswer(301));
        assertEquals(1, Main.shared().contentsList.size());
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());

        // in the foreground the offer is listed, not notified
        saveProfile(MALE, 36);
        startMain();
        // Earlier notifications are cleared, so the count below refers only to the foreground
        // push.
        notifications.cancelAll();
        Host.push(Host.wifiCampaignAnswer());
        assertNotNull(listItem(103));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // a push without a campaign, or with the push module off, changes nothing
        Host.push(null);
        Base.shared().saveLocalSetting("modules", "[\"beacon\",\"wifi\"]");
        Host.push(Host.campaignAnswer(301));
        assertEquals(2, Main.shared().contentsList.size());
        assertNull(listItem(104));
    }

    // ---- job 18: boot autostart

    @Test
    public void bootStartsTheServiceThatUploadsStatsAndSyncs() throws Exception {
        // what an earlier run left: an offer, the synced lists and an ended beacon stats session
        Host.push(Host.campaignAnswer(301));
        // These steps build the stored state: the lists are synced, one path point is added on the
        // first beacon and its session is closed, and then the app is restarted.
        FlowLogic.shared().syncData();
        waitFor("lists synced", () -> !Base.shared().readLocalSetting("dbBeacons").isEmpty());
        StatsLogic.addPathPoint(Main.shared().dbBeacons[0], 1);
        StatsLogic.closeLastSession();
        Host.restartApp(this);
        // The array reference and the backend's session count are kept, to detect the later sync
        // and upload.
        BeaconModel[] beaconsRead = Main.shared().dbBeacons;
        int statsBefore = backend.statsSessionsCount();

        // The boot broadcast makes the app start BootstrapAllService, and Host.nextStartedService
        // returns the intent it used.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = Host.nextStartedService(BootstrapAllService.class);
        ServiceController<BootstrapAllService> service = Robolectric.buildService(BootstrapAllService.class, started).create();
        // The service asks to be restarted if it is killed.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));

        // Starting the service sets bootstrap mode, restores the offer, and starts Wi-Fi and
        // geofence ranging.
        assertTrue(Main.shared().isBootstrapMode);
        assertNotNull(listItem(106));
        assertTrue(WifiLogic.shared().isRangingWifis);
        assertTrue(GeofencesLogic.shared().isRangingGeofences);
        waitFor("stats uploaded", () -> Main.shared().endedStatsSessions.isEmpty());
        assertEquals("[]", Base.shared().readLocalSetting("endedStatsSessions"));
        // A reference comparison: a new array shows that the sync replaced the beacons read after
        // the restart.
        waitFor("beacons synced", () -> Main.shared().dbBeacons != beaconsRead);
        assertEquals(2, Main.shared().dbBeacons.length);
        // Exactly one session, the ended one, reached the backend.
        assertEquals(statsBefore + 1, backend.statsSessionsCount());
        service.destroy();
    }

    // ---- job 19: foreground and background

    @Test
    public void startingAndStoppingTheAppSwitchesModes() throws Exception {
        // With no activity yet, the push is notified and the app is in bootstrap mode.
        Host.push(Host.campaignAnswer(301));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(Main.shared().isBootstrapMode);

        saveProfile(MALE, 36);
        // Showing MainActivity leaves both background and bootstrap modes and clears posted
        // notifications.
        ActivityController<MainActivity> main = startMain();
        assertFalse(Main.shared().isBackgroundMode);
        assertFalse(Main.shared().isBootstrapMode);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Entering the foreground syncs the beacon and Wi-Fi lists.
        waitFor("synced on entering", () -> Main.shared().dbBeacons != null && Main.shared().dbWifis != null);

        // Stopping the only shown activity switches to background mode, so the next offer is
        // notified again.
        main.pause().stop();
        assertTrue(Main.shared().isBackgroundMode);
        // offers are notified again
        Host.push(Host.wifiCampaignAnswer());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void movingBetweenActivitiesOrTurningIsNotLeaving() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off when the app comes to the foreground; this is the state it is put back to
        // on leaving.
        wifi.setWifiEnabled(false);
        saveProfile(MALE, 36);
        ActivityController<MainActivity> main = startMain();
        // the user turns Wi-Fi on while the app is shown
        wifi.setWifiEnabled(true);

        ActivityController<RegisterProfileActivity> register = track(Robolectric.buildActivity(RegisterProfileActivity.class).setup());
        // Main stops while another app activity is started, so the app does not count as left.
        main.pause().stop();
        assertFalse(Main.shared().isBackgroundMode);
        // back: Android starts the activity below before stopping the one that finished
        register.pause();
        main.restart().resume();
        register.stop().destroy();
        assertFalse(Main.shared().isBackgroundMode);

        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A rotation recreates MainActivity without the app leaving the foreground or changing
        // Wi-Fi.
        main.configurationChange(landscape);
        assertFalse(Main.shared().isBackgroundMode);
        assertTrue(wifi.isWifiEnabled());

        // leaving puts Wi-Fi back as it was when the app came to the foreground
        main.pause().stop();
        assertTrue(Main.shared().isBackgroundMode);
        assertFalse(wifi.isWifiEnabled());
    }
}
