/*
 * Checks the app's start against the backend: what the first start registers and saves, how a
 * restart reads that saved state and sends it again, how the status monitor follows Bluetooth and
 * Wi-Fi, which prompt toast each radio and network state brings, and whether the offers lists
 * survive a restart. The @Before method keeps the application, its Wi-Fi and connectivity services
 * and the active network found at set-up, and deviceState changes the device from there. Tests
 * then restart the app through Host.restartApp and poll with waitFor, because registration and
 * monitoring run on background threads.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bleesk.likit.R;
import com.dornemex.beatapp.interfaces.BluetoothStatusHandler;
import com.dornemex.beatapp.logic.ContentsListLogic;
import com.dornemex.beatapp.logic.WifiLogic;
import com.dornemex.beatapp.models.ContentsListItemModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1, the app's start: registration, the saved and read offline state, the prompts, the status
 * monitor and the beacon bootstrap region; and the offers list's offline round trip.
 */
public class AppStartTest extends AppTestBase {
    private Application app;
    private WifiManager wifi;
    private ConnectivityManager connectivity;
    /**
     * The active network found at set-up; deviceState puts this same object back to go online and
     * sets null to go offline.
     */
    private NetworkInfo network;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before any test changes the connectivity state, so it is the network the device
        // started with.
        network = connectivity.getActiveNetworkInfo();
    }

    /**
     * Reads Base's local settings; the tests poll these reads until they are non-empty before
     * relying on them.
     */
    private static String saved(String key) {
        return Base.shared().readLocalSetting(key);
    }

    /**
     * Returns the first backend registration whose device[uuid] field equals this fixed id, or
     * null if none, so callers assert non-null before reading fields.
     */
    private static Map<String, String> registeredDevice() {
        for (Map<String, String> device : backend.devices()) {
            if ("9774D56D682E549C".equals(device.get("device[uuid]"))) return device;
        }
        return null;
    }

    /** A device with Bluetooth LE, in the given radio and network state. */
    private void deviceState(boolean online, boolean bluetoothOn, boolean wifiOn) {
        // Bluetooth LE is reported as present here; promptsFollowTheDeviceState shows that without
        // it only Wi-Fi is asked for.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        wifi.setWifiEnabled(wifiOn);
        // Online reinstalls the network captured in device(); offline leaves no active network.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * No restart: Robolectric creating the application is the first start, so the test only polls
     * until both the device id and the push token have been saved.
     */
    @Test
    public void appStartRegistersTheDeviceAndSavesItsState() {
        // Robolectric created App (a device's first start)
        waitFor("device registered", () -> !saved("deviceID").isEmpty() && !saved("pushToken").isEmpty());

        Map<String, String> device = registeredDevice();
        assertNotNull(device);
        assertEquals(device.get("device_id"), saved("deviceID"));
        assertEquals(Long.valueOf(device.get("device_id")), Main.shared().deviceID);
        // The modules setting keeps the JSON array text exactly as shown, and hasModule must agree
        // with it for beacon.
        assertEquals("[\"beacon\",\"wifi\",\"geofence\",\"loyalty\",\"push\",\"register\"]", saved("modules"));
        assertTrue(Main.hasModule("beacon"));
        // The block time is saved as text and also held as an int on Main; both must read 1800.
        assertEquals("1800", saved("notification_block_time"));
        assertEquals(1800, Main.shared().NOTIFICATION_BLOCK_TIME);
        assertEquals("com.bleesk.likit", device.get("app_bundle"));
        // The profile's categories reach the backend joined with semicolons.
        assertEquals("1;2;3;4;5;6", device.get("profile[categories]"));
        // started in the background, as Android starts an app's process
        assertTrue(Main.isBackgroundModeAll());
    }

    /**
     * Registers once, then saves a female profile aged 35 and turns the network and both radios
     * on, so the restart has a saved device id, a profile and a full device state to work from.
     */
    @Test
    public void nextStartReadsTheSavedStateAndStartsTheMonitorAndTheBeaconBootstrap() throws Exception {
        waitFor("device registered", () -> !saved("modules").isEmpty());
        String deviceID = saved("deviceID");
        saveProfile(FEMALE, 35);
        deviceState(true, true, true);
        // Counting from here lets the wait below ignore the first start's registrations.
        int registrations = backend.registrations();

        Host.restartApp(this);

        assertEquals(Long.valueOf(deviceID), Main.shared().deviceID);
        // both registrations of the start (welcome flow and push token) send the saved state
        waitFor("the start's registrations", () -> backend.registrations() >= registrations + 2);
        Map<String, String> device = registeredDevice();
        // The saved push token keeps its JSON quotes, so the backend's bare token is wrapped in
        // quotes before comparing.
        assertEquals(saved("pushToken"), "\"" + device.get("device[push_token]") + "\"");
        // 2 is the FEMALE value passed to saveProfile.
        assertEquals("2", device.get("profile[gender]"));
        // saveProfile sets 1 January of the current year minus the age, so the birth year sent is
        // the current year minus 35.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 35), device.get("profile[birth_year]"));
        assertEquals("ana@example.com", device.get("profile[email]"));
        assertEquals(1800, Main.shared().NOTIFICATION_BLOCK_TIME);
        assertTrue(Main.hasModule("push"));
        // the beacon module is known now: the bootstrap region watches for any beacon
        waitFor("bootstrap region monitored", () -> {
            for (Region region : BeaconManager.getInstanceForApplication(app).getMonitoredRegions()) {
                // A null first identifier is what lets the bootstrap region match a beacon of any
                // id.
                if (region.getUniqueId().equals("com.bleesk.likit_Region_Bootstrap") && region.getId1() == null) return true;
            }
            return false;
        });
        // the status monitor checks the device each second and follows the radios (Wi-Fi on: ranging)
        waitFor("Wi-Fi ranging", () -> WifiLogic.shared().isRangingWifis);
    }

    @Test
    public void theStatusMonitorFollowsTheRadiosAndTellsItsListener() {
        waitFor("device registered", () -> !saved("modules").isEmpty());
        // Online with Wi-Fi on but Bluetooth off; once ranging runs the monitor is active, and the
        // test expects the handler set next to be told the Bluetooth state without any further
        // change.
        deviceState(true, false, true);
        waitFor("Wi-Fi ranging", () -> WifiLogic.shared().isRangingWifis);
        // Null means nothing told yet; AtomicReference carries the value from whichever thread
        // calls the handler.
        AtomicReference<Boolean> bluetooth = new AtomicReference<>();
        Monitoring.shared().setBluetoothStatusHandler(new BluetoothStatusHandler() {
            @Override
            public void bluetoothStatusActive() {
                bluetooth.set(true);
            }

            @Override
            public void bluetoothStatusInactive() {
                bluetooth.set(false);
            }
        });
        waitFor("Bluetooth off told", () -> Boolean.FALSE.equals(bluetooth.get()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        waitFor("Bluetooth on told", () -> Boolean.TRUE.equals(bluetooth.get()));

        // Wi-Fi switched off and on again: ranging stops and starts with one scan listener
        wifi.setWifiEnabled(false);
        waitFor("Wi-Fi ranging stopped", () -> !WifiLogic.shared().isRangingWifis);
        wifi.setWifiEnabled(true);
        waitFor("Wi-Fi ranging again", () -> WifiLogic.shared().isRangingWifis);
        // Exactly one receiver for scan results may remain after the off and on cycle; if the
        // earlier one were left registered the count here would be 2.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).count());
    }

    @Test
    public void promptsFollowTheDeviceState() throws Exception {
        // Each block sets radios and network, restarts and checks the toasts: offline with both
        // radios off shows the offline prompt and then the combined prompt as the latest, one
        // radio off shows only that radio's prompt, all on shows none.
        deviceState(false, false, false);
        Host.restartApp(this);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.OFFLINE_PROMPT)));
        assertEquals(app.getString(R.string.WIFI_BLUETOOTH_PROMPT), ShadowToast.getTextOfLatestToast());

        // Clears the toasts of the earlier restart so shownToastCount counts only this start's.
        ShadowToast.reset();
        deviceState(true, false, true);
        Host.restartApp(this);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.BLUETOOTH_PROMPT), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        deviceState(true, true, false);
        Host.restartApp(this);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.WIFI_PROMPT), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        deviceState(true, true, true);
        Host.restartApp(this);
        assertEquals(0, ShadowToast.shownToastCount());

        // without Bluetooth LE only Wi-Fi is asked for
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // With the LE feature gone, Bluetooth being off is not prompted for, so the single toast
        // is the Wi-Fi prompt.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        wifi.setWifiEnabled(false);
        Host.restartApp(this);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.WIFI_PROMPT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offersComeBackWholeAfterARestart() throws Exception {
        // Pushes two campaign answers, pins one offer, describes both lists, restarts and requires
        // the same descriptions, so every field describe covers must be saved and read back.
        waitFor("device registered", () -> !saved("modules").isEmpty());
        // offers as pushes bring them: a geofence offer (pinned) and a Wi-Fi coupon (loyalty)
        Host.push(Host.campaignAnswer(301));
        Host.push(Host.wifiCampaignAnswer());
        // Waits for loyalty item 203 of the Wi-Fi coupon; the sizes asserted next confirm both
        // offers are listed by then.
        waitFor("coupon's loyalty stored", () -> Main.getLoyaltyPointsItemWithID(203) != null);
        // Pins offer 106; the single entry expected in myContentsList comes from this call.
        assertTrue(ContentsListLogic.toggleItemPinned(106));
        List<String> offers = describe(Main.shared().contentsList);
        List<String> pinned = describe(Main.shared().myContentsList);
        assertEquals(2, offers.size());
        assertEquals(1, pinned.size());

        Host.restartApp(this);

        assertEquals(offers, describe(Main.shared().contentsList));
        assertEquals(pinned, describe(Main.shared().myContentsList));
        assertEquals(203, Main.getLoyaltyPointsItemWithID(203).ID);
        ContentsListItemModel coupon = ContentsListLogic.findItemWithContentID(103);
        assertTrue(coupon.content.isLoyalty);
        assertEquals(203, coupon.content.loyaltyID);
        // The coupon was never pinned, and the restart must not pin it.
        assertFalse(coupon.isPinned);
    }

    /** What the lists show and the app reads of each offer. */
    private static List<String> describe(List<ContentsListItemModel> items) {
        // One string per item from content fields, the localized texts and the item's flags; a
        // null CTA list counts as 0, so offers without calls to action still compare.
        List<String> res = new ArrayList<>();
        for (ContentsListItemModel item : items) {
            res.add(item.content.ID + " theme " + item.content.themeID + " '" + item.content.contentLang().pushText
                    + "' '" + item.content.contentLang().title + "' img " + item.content.contentLang().imgPath
                    + " ctas " + (item.content.contentLang().CTAs == null ? 0 : item.content.contentLang().CTAs.size())
                    + " color " + item.content.themeColor + " header '" + item.content.headerTitle + "' updated "
                    + item.content.updated + " pinned " + item.isPinned + " viewed " + item.isViewed
                    + " notified " + item.notifDate + " loyalty " + item.content.isLoyalty + "/" + item.content.loyaltyID);
        }
        return res;
    }
}
