/*
 * Drives loyalty offers through the inputs a device gives: AltBeacon ranging callbacks, Wi-Fi scan
 * broadcasts and touch events. It then checks the shown theme screen, Main's loyalty items and the
 * backend's point counts. The tests run as DeviceApp.WithBluetooth, so beacon ranging has a
 * Bluetooth LE adapter that is switched on. Each test calls startApp first. That call sets the
 * activity controller the screen helpers read, and it waits until the spots are synced and ranging
 * has begun, which the scan helpers need.
 */
package com.dornemex.beatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_1_1;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_5_1;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_6_1;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.logic.WifiLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 13: loyalty points, stamps and coupons of the spots' offers, counted by the backend.
 */
@Config(application = DeviceApp.WithBluetooth.class)
public class LoyaltyTest extends AppTestBase {

    /**
     * Set by startApp. screen and openSidebarItem both read it.
     */
    private ActivityController<MainActivity> main;

    private void startApp() {
        saveProfile(0, 36);

        main = startMain();
        // Scans are only acted on once the device is registered, the beacons and Wi-Fi networks
        // are synced and Wi-Fi ranging is on. Scanning earlier could be ignored.
        waitFor("the spots", () -> Main.shared().deviceID != null && Main.shared().dbBeacons != null
                && Main.shared().dbWifis != null && WifiLogic.shared().isRangingWifis);
    }

    /**
     * What AltBeacon's service hands over after a scan: each region being ranged (once, as the
     * service keeps them by region) with the beacons in it.
     */
    private static void rangeScan(Beacon beacon) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        // The set keeps each region once, in order, even if the manager lists one twice. With no
        // ranged region, no notifier would ever see the beacon, so the assertion fails here
        // instead of the test timing out later.
        Set<Region> regions = new LinkedHashSet<>(manager.getRangedRegions());
        assertTrue("ranged regions", regions.size() > 0);
        for (Region region : regions) {
            // A region the beacon does not match gets an empty list, just as an empty scan would.
            List<Beacon> seen = region.matchesBeacon(beacon) ? Arrays.asList(beacon) : new ArrayList<Beacon>();
            for (RangeNotifier notifier : manager.getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(seen, region);
            }
        }
        // Runs the notifiers' queued work before the next scan.
        idle();
    }

    /** iBeacon 2f234454-..., major 100, minor 1 (spot 1: points card, automatic points). */
    private static Beacon coffeeCornerCounter() {
        return new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("100").setId3("1")
                .setManufacturer(0x004c).setBeaconTypeCode(0x0215).setTxPower(-59).setRssi(-60).build();
    }

    /** Eddystone UID edd1ebeac04e5defa017 / 0000000000a1 (spot 2: stamp card). */
    private static Beacon bookShopEntrance() {
        return new Beacon.Builder().setId1("0xedd1ebeac04e5defa017").setId2("0x0000000000a1")
                .setServiceUuid(0xfeaa).setBeaconTypeCode(0x00).setTxPower(-59).setRssi(-60).build();
    }

    /** The device's Wi-Fi scan finds the network, and Android tells the app the scan is done. */
    private static void scanWifi(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // A signal level in dBm that this helper uses for every result.
        result.level = -50;
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadow's results replace any earlier ones, so each scan shows only this network.
        shadowOf(wifiManager).setScanResults(Arrays.asList(result));
        // The broadcast reaches the app's scan receiver, and idle lets it run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    /**
     * The press goes through dispatchTouchEvent as a down and an up at the same point, 50 ms
     * apart. Touch listeners on the button therefore see a whole tap, which performClick would
     * skip.
     */
    private static void press(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private ThemeFragmentBase screen() {
        return main.get().getCurrentContentFragment();
    }

    /** The shown offer's screen once its protection period is over (nothing replaces it then). */
    private void waitForOffer(String what, Class<?> theme, BooleanSupplier done) {
        // The screen must be the expected theme, resumed and past its protection period, and the
        // caller's extra condition must hold.
        waitFor(what, () -> theme.isInstance(screen()) && screen().isResumed() && !Main.shared().isContentProtected
                && done.getAsBoolean());
    }

    private void openSidebarItem(int buttonID) {
        // The sidebar is opened from the current fragment's own button, then the item is clicked
        // in the activity.
        FlowLogic.shared().currentFragment.getView().findViewById(R.id.sidebarBtn).performClick();
        main.get().findViewById(buttonID).performClick();
        idle();
    }

    @Test
    public void autoPointsFromTheBackendBringTheDeal() {
        startApp();

        // the counter beacon seen in two scans
        rangeScan(coffeeCornerCounter());
        rangeScan(coffeeCornerCounter());

        // the backend adds the spot's 5 points on its own; 5 is the deal's threshold
        waitForOffer("the deal", ThemeFragment_1_1.class, () -> true);
        assertEquals(105, Main.shared().currentProcess.content.ID);
        assertEquals(5, backend.points(Main.shared().deviceID, 201));
        assertEquals(5, Main.getLoyaltyPointsItemWithID(201).points);
        assertEquals(105, Main.shared().contentsList.get(0).content.ID);
        assertEquals(101, Main.shared().contentsList.get(1).content.ID);
    }

    @Test
    public void couponRedeemButton() {
        startApp();
        scanWifi("CoffeeCorner", "02:00:00:00:c0:ff");
        // The coupon is waited for with 0 points, so the press below counts as its first redeem.
        waitForOffer("the coupon", ThemeFragment_6_1.class, () -> Main.shared().currentProcess.loyalty.points == 0);
        Button redeem = (Button) screen().getView().findViewById(R.id.redeem_btn);
        assertEquals(View.VISIBLE, redeem.getVisibility());

        press(redeem);
        // The button hides as soon as it is pressed. It comes back with the redeemed label at a
        // quarter opacity once the backend has counted 1 and the progress bar is hidden again.
        assertEquals(View.GONE, redeem.getVisibility());
        waitFor("the redeemed coupon", () -> redeem.getVisibility() == View.VISIBLE);
        assertEquals(1, backend.points(Main.shared().deviceID, 203));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loyalties_redeemed_label), redeem.getText().toString());
        assertEquals(0.25f, redeem.getAlpha(), 0.001f);
        assertEquals(View.GONE, screen().getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void stampRedeemButton() {
        startApp();
        rangeScan(bookShopEntrance());
        rangeScan(bookShopEntrance());
        // Two sightings bring the stamp card with 0 points.
        waitForOffer("the stamp card", ThemeFragment_5_1.class, () -> Main.shared().currentProcess.loyalty.points == 0);

        // The first answer for a new card never allows a stamp (APILogic.addLoyaltyPoints); the
        // next visit's answer does, and the redeem button shows when the card is built again.
        rangeScan(bookShopEntrance());
        rangeScan(bookShopEntrance());
        waitFor("stamps allowed", () -> Main.getLoyaltyPointsItemWithID(202).can_add_points);
        // Returning to the base screen lets the next sightings build the card again, now showing
        // its redeem button.
        openSidebarItem(R.id.nearbyBtn);
        assertEquals(FlowLogic.CURRENT_SCREEN_BASE, FlowLogic.shared().current_screen);
        rangeScan(bookShopEntrance());
        rangeScan(bookShopEntrance());
        waitForOffer("the stamp card again", ThemeFragment_5_1.class,
                () -> screen().getView().findViewById(R.id.redeemBtn).getVisibility() == View.VISIBLE);

        press(screen().getView().findViewById(R.id.redeemBtn));
        waitFor("the stamp", () -> stampsOn() == 1);
        assertEquals(1, backend.points(Main.shared().deviceID, 202));
        // The grid holds all six stamps, lit or not, and only one of them is lit.
        assertEquals(6, ((ViewGroup) screen().getView().findViewById(R.id.stampsGrid)).getChildCount());
    }

    /**
     * A stamp counts as lit when its drawable was created from stamp_on. For example, after one
     * press, 1 of the 6 children is lit.
     */
    private int stampsOn() {
        ViewGroup grid = (ViewGroup) screen().getView().findViewById(R.id.stampsGrid);
        int on = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.stamp_on) on++;
        }
        return on;
    }
}
