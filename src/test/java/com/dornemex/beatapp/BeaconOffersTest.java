package com.dornemex.beatapp;

import static com.dornemex.beatapp.Offers.lastPathPoint;
import static com.dornemex.beatapp.Offers.listed;
import static com.dornemex.beatapp.Offers.notifications;
import static com.dornemex.beatapp.Offers.notified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.bleesk.likit.R;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.themes.ThemeFragment_5_1;
import com.dornemex.beatapp.logic.FlowLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job 3: a known beacon in range brings its offer. AltBeacon's service is bound as Android binds
 * it, the app starts ranging the regions of its synced beacons, and the test hands the parsed
 * beacons of each scan round to the ranging callbacks as the service does, one call per region.
 */
@Config(application = DeviceApp.WithBluetooth.class)
public class BeaconOffersTest extends AppTestBase {

    // the layouts BeaconsLogic.init registers
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static final String EDDYSTONE_LAYOUT = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with UUID, major, minor. */
    static Beacon iBeacon(String uuid, int major, int minor, int rssi) {
        byte[] scan = hex("0201061aff4c000215" + uuid.replace("-", "")
                + String.format("%04x%04x", major, minor) + "c5");
        return new BeaconParser().setBeaconLayout(IBEACON_LAYOUT).fromScanData(scan, rssi, null);
    }

    /** An Eddystone-UID advertisement: the feaa service list, then its UID frame. */
    static Beacon eddystoneUid(String namespace, String instance, int rssi) {
        byte[] scan = hex("0303aafe" + "1716aafe00e7" + namespace + instance + "0000");
        return new BeaconParser().setBeaconLayout(EDDYSTONE_LAYOUT).fromScanData(scan, rssi, null);
    }

    private static byte[] hex(String s) {
        byte[] res = new byte[s.length() / 2];
        for (int i = 0; i < res.length; i++) {
            res[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return res;
    }

    private static BeaconManager beaconManager() {
        return BeaconManager.getInstanceForApplication(App.getContext());
    }

    /** Waits until the app ranges regions (of its synced beacons) that hold these beacons. */
    static void waitForRanging(Beacon... beacons) {
        waitFor("ranging of the synced beacons' regions", () -> Arrays.stream(beacons).allMatch(
                beacon -> beaconManager().getRangedRegions().stream().anyMatch(region -> region.matchesBeacon(beacon))));
    }

    /** One scan round as AltBeacon's service reports it: each ranged region with its beacons. */
    static void scanRound(Beacon... seen) {
        for (Region region : new ArrayList<>(beaconManager().getRangedRegions())) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : seen) {
                if (region.matchesBeacon(beacon)) inRegion.add(beacon);
            }
            for (RangeNotifier notifier : beaconManager().getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
        idle();
    }

    @Test
    public void eddystoneBeaconShowsItsOfferInTheForeground() {
        saveProfile(FEMALE, 30);
        ActivityController<MainActivity> main = startMain();
        Beacon shopEntrance = eddystoneUid("edd1ebeac04e5defa017", "0000000000a1", -60);
        waitForRanging(shopEntrance);

        scanRound(shopEntrance);
        scanRound(shopEntrance);

        waitFor("the stamp card's theme screen", () -> main.get().getFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ThemeFragment_5_1);
        assertEquals(FlowLogic.CURRENT_SCREEN_CONTENT, FlowLogic.shared().current_screen);
        assertEquals(102, Main.shared().contentsList.get(0).content.ID);
        assertEquals(2, lastPathPoint(Main.shared().statsSessions).beaconID);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void iBeaconNotifiesItsOfferInTheBackground() {
        FlowLogic.shared().syncData();
        Beacon counter = iBeacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 100, 1, -55);
        Beacon otherMinor = iBeacon("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 100, 2, -50);
        Beacon otherInstance = eddystoneUid("edd1ebeac04e5defa017", "0000000000a2", -50);
        waitForRanging(counter, otherMinor, otherInstance);

        // beacons in the ranged regions but with other ids are not known ones
        scanRound(otherMinor, otherInstance);
        scanRound(otherMinor, otherInstance);
        assertTrue(Main.shared().contentsList.isEmpty());

        scanRound(counter, otherMinor);
        scanRound(counter, otherMinor);

        assertNotNull(listed(101));
        assertTrue(notified(", collect your points at Coffee Corner!")); // {name}: no profile
        assertEquals(1, lastPathPoint(Main.shared().statsSessions).beaconID);
    }
}
