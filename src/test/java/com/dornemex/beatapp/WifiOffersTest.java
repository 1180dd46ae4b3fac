/*
 * Feeds Wi-Fi scan results into the app through the WifiManager shadow and the scan-done
 * broadcast, then checks the offer of a known network. With the activity running, the coupon opens
 * straight as its theme screen and no notification is posted. Without the activity, the offer is
 * listed and a notification is posted instead. Tests wait until the networks are synced and a
 * scan-results receiver is registered, since a broadcast sent before that reaches no receiver. The
 * last test checks that loading both images of a content reports its end once.
 */
package com.dornemex.beatapp;

import static com.dornemex.beatapp.Offers.lastPathPoint;
import static com.dornemex.beatapp.Offers.listed;
import static com.dornemex.beatapp.Offers.notifications;
import static com.dornemex.beatapp.Offers.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_6_1;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentModel;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Job 4: a known Wi-Fi network in a scan brings its offer. The device's scan results are set and
 * the scan-done broadcast is sent, as Android does when a scan completes.
 */
public class WifiOffersTest extends AppTestBase {

    static ScanResult network(String ssid, String bssid, int level) {
        // Capabilities and frequency stay fixed; only the name, BSSID and signal level vary
        // between tests.
        return ShadowScanResult.newInstance(ssid, bssid, "[ESS]", level, 2437);
    }

    /** Waits until the Wi-Fi networks are synced and the app listens for scan results. */
    static void waitForWifiRanging() {
        // Both conditions are needed: the synced list to match against, and a registered receiver
        // whose filter has the scan-results action.
        waitFor("Wi-Fi ranging of the synced networks", () -> Main.shared().dbWifis != null
                && shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(
                        w -> w.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    /** A completed scan: the device's results, then the scan-done broadcast. */
    static void scan(ScanResult... results) {
        WifiManager wifiManager = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);
        // The results must be set before the broadcast, because the receiver reads them when it
        // gets it. idle() then runs the receiver on the main looper.
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        App.getContext().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    @Test
    public void knownNetworkShowsItsOfferInTheForeground() {
        saveProfile(MALE, 30);
        ActivityController<MainActivity> main = startMain();
        waitForWifiRanging();

        // Only the second network is known; the first is an unknown one in the same scan.
        scan(network("Guests", "02:00:00:00:00:01", -40), network("CoffeeCorner", "02:00:00:00:c0:ff", -50));

        waitFor("the coupon's theme screen", () -> main.get().getFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ThemeFragment_6_1);
        assertEquals(FlowLogic.CURRENT_SCREEN_CONTENT, FlowLogic.shared().current_screen);
        assertEquals(103, Main.shared().contentsList.get(0).content.ID);
        // The Wi-Fi stats session's last path point records the matched network's wifiID, 11 here.
        assertEquals(11, lastPathPoint(Main.shared().wifiStatsSessions).wifiID);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void knownNetworkNotifiesItsOfferInTheBackground() {
        FlowLogic.shared().syncData();
        waitForWifiRanging();

        // a known network is matched by both its name and its BSSID
        scan(network("CoffeeCorner", "02:00:00:00:c0:01", -40), network("Guests", "02:00:00:00:c0:ff", -40));
        assertNull(listed(103));

        // A weaker signal of -70 still brings the offer once both the name and the BSSID match.
        scan(network("CoffeeCorner", "02:00:00:00:c0:ff", -70));

        assertNotNull(listed(103));
        assertTrue(notified("A coupon is waiting for you"));
        assertEquals(11, lastPathPoint(Main.shared().wifiStatsSessions).wifiID);
    }

    @Test
    public void anOfferWithALowQualityImageEndsItsAssetsLoadingOnce() {
        FlowLogic.shared().syncData();
        waitFor("Wi-Fi networks synced", () -> Main.shared().dbWifis != null);
        ContentModel content = Main.shared().dbWifis[0].content;
        // Adding a low quality image path gives loadAssets two images to load, so the count can
        // show whether the end is reported once for both.
        content.contentLang().lqImgPath = "files/splash_1_lq.png";
        AtomicInteger ends = new AtomicInteger();

        // The callback counts how often loading reports its end.
        content.loadAssets(contentID -> ends.incrementAndGet());
        waitFor("both images", () -> content.contentLang().imgFile != null && content.contentLang().lqImgFile != null
                && ends.get() > 0);
        // After both images are in, the test waits one more second so that a late second callback
        // would show in the count.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("a second more", () -> System.currentTimeMillis() > settled);
        assertEquals(1, ends.get());
    }
}
