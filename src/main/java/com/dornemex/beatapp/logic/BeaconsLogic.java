/*
 * Scans for the iBeacon and Eddystone UID beacons listed in Main.shared().dbBeacons through the
 * AltBeacon BeaconManager, and turns the best match into a content trigger. init registers the two
 * parsers and binds the service. onBeaconServiceConnect registers this object as range and monitor
 * notifier, builds one region per distinct UUID or namespace, and starts ranging. Ranging
 * callbacks are pooled until every region has reported; then known beacons are tallied and the
 * most counted one is passed to beaconRanged. The inside and new flags stored along the way are
 * read by didDetermineState, which counts outside or stale rounds and switches the scan periods.
 */
package com.dornemex.beatapp.logic;

import android.content.Context;
import android.os.RemoteException;

import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.RangedBeaconModel;
import com.dornemex.beatapp.models.SpotModel;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Implements both notifier interfaces so that one shared instance receives monitoring and ranging
 * callbacks once onBeaconServiceConnect registers it.
 */
public class BeaconsLogic implements MonitorNotifier, RangeNotifier {

    protected static final String TAG = "BeaconsLogic";

    private static BeaconsLogic instance = null;

    /**
     * Scan length and pause in milliseconds handed to BeaconManager; out mode and battery-safe
     * mode scan longer but pause far longer between scans.
     */
    public static long NORMAL_MODE_SCAN_PERIOD = 210;
    public static long NORMAL_MODE_BETWEEN_SCAN_PERIOD = 801;

    public static long OUT_MODE_SCAN_PERIOD = 510;
    public static long OUT_MODE_BETWEEN_SCAN_PERIOD = 33000;

    public static long BATTERY_SAFE_MODE_SCAN_PERIOD = 3333;
    public static long BATTERY_SAFE_MODE_BETWEEN_SCAN_PERIOD = 330000;


    /**
     * Limits on consecutive didDetermineState rounds spent outside or without a new beacon before
     * out mode is requested.
     */
    public static int OUT_COUNTER_MAX = WLSConfig.OUT_COUNTER_MAX;
    public static int OLD_COUNTER_MAX = WLSConfig.OLD_COUNTER_MAX;

    public BeaconManager beaconManager;
    public Boolean isRangingBeacons = false;
    public Boolean isBatterySafeMode = false;
    public Boolean isOutMode = false;

    /**
     * Built by initRegionsForBeacons; its length decides when a ranging cycle over all regions is
     * complete.
     */
    private Region[] _regions;

    /**
     * Streak counters; each is reset to zero when its flag flips back to inside or new.
     */
    private int __out_counter = 0;
    private int __old_counter = 0;

    /**
     * Start as inside and new, so the first didDetermineState round counts neither streak.
     */
    private Boolean __state_inside = true;
    private Boolean __state_is_new = true;

    /**
     * Makes StatsLogic.closeLastSession run once per outside streak rather than every round past
     * the limit.
     */
    private Boolean __lastStatsSessionClosed = false;

    private long __addPointsLoyaltyID = -1;

    /**
     * Counts matched beacons across cycles; the candidate list is evaluated on every second match,
     * not per cycle.
     */
    private int _currentRangeStep = 0;
    /**
     * Candidates with hit counts, emptied after each evaluation.
     */
    private List<RangedBeaconModel> _rangedBeacons = new ArrayList<RangedBeaconModel>();
    /**
     * Beacons pooled from the per-region callbacks of the current cycle, with the number of
     * regions that have reported so far.
     */
    private ArrayList<Beacon> _rangedAllRegionsBeacons = new ArrayList<Beacon>();
    private int _currentRangedRegion = 0;

    /**
     * Private so that instances come only from shared().
     */
    private BeaconsLogic() {
    }

    /**
     * Maps a beacon's action type to the proximity bands from _getProximityFromDistance that may
     * trigger it: 1 only band 1 (up to 0.1 m), 4 bands 1 and 4 (up to 1 m), 2 bands 1, 4 and 2 (up
     * to 4 m), 3 any band; 0 and unlisted types never trigger.
     */
    private Boolean _checkActionForBeacon(int actionType, int proximity) {
        Boolean res = false;
        switch (actionType) {
            case 0:
                res = false;
                break;
            case 1:
                if (proximity == 1)
                    res = true;
                break;
            case 2:
                if (proximity == 2 || proximity == 1 || proximity == 4)
                    res = true;
                break;
            case 3:
                res = true;
                break;
            case 4:
                if (proximity == 1 || proximity == 4)
                    res = true;
                break;
        }

        return res;
    }

    /**
     * Linear search by database ID. A null list is replaced with an empty one and null is
     * returned, so callers can add to _rangedBeacons afterwards.
     */
    private RangedBeaconModel _findRangedBeaconByBeaconID(BeaconModel beacon) {
        if (_rangedBeacons != null) {
            for (RangedBeaconModel rb : _rangedBeacons) {
                if (rb != null && rb.beaconModel != null && rb.beaconModel.ID == beacon.ID) {
                    return rb;
                }
            }
        } else {
            _rangedBeacons = new ArrayList<RangedBeaconModel>();
        }
        return null;
    }

    /**
     * Returns the first database model that _isBeacon matches, or null when there is no list or no
     * match.
     */
    private BeaconModel _getBeacon(Beacon beacon) {
        if (Main.shared().dbBeacons != null) {
            for (BeaconModel beaconModel : Main.shared().dbBeacons) {

                if (_isBeacon(beaconModel, beacon))
                    return beaconModel;
            }
        }

        return null;
    }

    /**
     * Collects each distinct Eddystone namespace once; dbBeacons is read without a null check, so
     * this relies on the check in initRegionsForBeacons.
     */
    private String[] _getNamespacesForBeacons() {
        ArrayList<String> beaconsNamespaces = new ArrayList<String>();

        for (BeaconModel beaconModel : Main.shared().dbBeacons) {
            // protocol 2: Eddystone
            if (beaconModel.protocol == BeaconModel.BEACON_PROTOCOL_EDDYSTONE &&
                    beaconModel.namespaceID != null && !beaconsNamespaces.contains(beaconModel.namespaceID)) {
                beaconsNamespaces.add(beaconModel.namespaceID);

                DebugLog.i("beaconsNamespaces: " + beaconModel.namespaceID);
            }
        }

        String[] res = new String[beaconsNamespaces.size()];
        beaconsNamespaces.toArray(res);
        return res;
    }

    /**
     * Sorts a distance in metres into a band plus tcppv, the fraction of the way through that
     * band. For 2.5 m: the band up to 4 m gives proximity 2 and tcppv (2.5 - 1.0) / 3.0 = 0.5.
     * Beyond 10 m gives band 3 with tcppv -1.
     */
    private Map<String, Double> _getProximityFromDistance(double distance) {
        Double proximityValue = 0.0;
        Double tcppv = 0.0;

        if (distance < 0) { //unknown
            proximityValue = 0.0;
            tcppv = -1.0;
        } else if (distance <= 0.1) {
            proximityValue = 1.0;
            tcppv = distance / 0.1;
        } else if (distance <= 1.0) {
            proximityValue = 4.0;
            tcppv = (distance - 0.1) / 0.9;
        } else if (distance <= 4) {
            proximityValue = 2.0;
            tcppv = (distance - 1.0) / 3.0;
        } else if (distance <= 10) {
            proximityValue = 3.0;
            tcppv = (distance - 4.0) / 6.0;
        } else {
            proximityValue = 3.0;
            tcppv = -1.0;
        }

        // A negative (unknown) distance falls into the farthest band 3 while keeping tcppv -1, so
        // the returned proximity is always between 1 and 4.
        if (proximityValue == 0) {
            proximityValue = 3.0;
        }

        Map<String, Double> res = new HashMap<String, Double>();
        res.put("proximity", proximityValue);
        res.put("tcppv", tcppv);
        return res;
    }

    /**
     * Collects each distinct iBeacon UUID once; like the namespace helper it relies on dbBeacons
     * being non-null.
     */
    private UUID[] _getUUIDsForBeacons() {
        ArrayList<UUID> beaconsUUIDs = new ArrayList<UUID>();

        for (BeaconModel beaconModel : Main.shared().dbBeacons) {
            // protocol 1: iBeacon
            if (beaconModel.protocol == BeaconModel.BEACON_PROTOCOL_IBEACON &&
                    beaconModel.uuid != null && !beaconsUUIDs.contains(beaconModel.uuid)) {
                beaconsUUIDs.add(beaconModel.uuid);
            }
        }

        UUID[] res = new UUID[beaconsUUIDs.size()];
        beaconsUUIDs.toArray(res);
        return res;
    }

    /**
     * The model's protocol must agree with the frame type. iBeacon models compare the UUID and
     * then major and minor as String.valueOf text against the id2 and id3 strings. Eddystone
     * models compare namespace and instance without regard to case, after adding a "0x" prefix, so
     * a stored "AB12" matches an identifier printed as "0xab12".
     */
    private Boolean _isBeacon(BeaconModel beaconModel, Beacon beacon) {
        if (beaconModel.protocol == BeaconModel.BEACON_PROTOCOL_IBEACON && !_isEddystoneUIDFrame(beacon)) {
            if (beaconModel.uuid == null) return false;

            if (beaconModel.uuid.compareTo(UUID.fromString(beacon.getId1().toString())) == 0 &&
                    String.valueOf(beaconModel.major).compareTo(beacon.getId2().toString()) == 0 &&
                    String.valueOf(beaconModel.minor).compareTo(beacon.getId3().toString()) == 0) {

                return true;
            }
        } else if (beaconModel.protocol == BeaconModel.BEACON_PROTOCOL_EDDYSTONE && _isEddystoneUIDFrame(beacon)) {
            if (beaconModel.namespaceID == null || beaconModel.instanceID == null) return false;
            String namespaceID = beaconModel.namespaceID;
            String instanceID = beaconModel.instanceID;

            if (!namespaceID.startsWith("0x")) namespaceID = "0x" + beaconModel.namespaceID;
            if (!instanceID.startsWith("0x")) instanceID = "0x" + beaconModel.instanceID;

            if (namespaceID.equalsIgnoreCase(beacon.getId1().toString()) &&
                    instanceID.equalsIgnoreCase(beacon.getId2().toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * An Eddystone UID frame has service UUID 0xfeaa and type code 0x00; any other frame,
     * including a plain iBeacon, counts as not Eddystone.
     */
    private Boolean _isEddystoneUIDFrame(Beacon beacon) {
        //0x00 - UID frame, 0x10 - URL frame
        return (beacon.getServiceUuid() == 0xfeaa && beacon.getBeaconTypeCode() == 0x00);
    }

    /**
     * Processes one complete cycle. Beacons are taken strongest signal first, and each known one
     * adds a hit to its candidate. On every second match the candidate with the highest count (the
     * first one on ties) is turned into a proximity and passed to beaconRanged, and the candidates
     * are cleared.
     */
    private void didRangeBeaconsInAllRegions() {

        ArrayList<Beacon> beacons = sortBeaconsByDistance(_rangedAllRegionsBeacons);
        Boolean foundBeacon = false;
        Boolean is_new = false;
        // The buffers are reset before the loop, so callbacks for the next cycle start from empty
        // even if processing breaks early.
        _rangedAllRegionsBeacons = new ArrayList<Beacon>();
        _currentRangedRegion = 0;

        DebugLog.i("didrangebeaconsinallregions: " + beacons);

        for (Beacon beacon : beacons) {
            DebugLog.i("beacon: " + beacon.getId1() + " major: " + beacon.getId2());
            BeaconModel beaconModel = _getBeacon(beacon);
            if (beaconModel != null) {
                DebugLog.i("foundBeacon");
                foundBeacon = true;
                RangedBeaconModel rangedBeacon = _findRangedBeaconByBeaconID(beaconModel);
                if (rangedBeacon != null) {
                    rangedBeacon.count++;
                } else {
                    _rangedBeacons.add(new RangedBeaconModel(beacon, beaconModel));
                }

                // The step persists across cycles: one match in a cycle leaves it at 1, and the
                // first match of the next cycle triggers evaluation.
                _currentRangeStep++;
                if (_currentRangeStep > 1) {
                    _currentRangeStep = 0;
                    if (_rangedBeacons != null && _rangedBeacons.size() > 0) {
                        int max = 0;
                        int maxIndex = 0;
                        for (int i = 0; i < _rangedBeacons.size(); i++) {
                            if (_rangedBeacons.get(i).count > max) {
                                max = _rangedBeacons.get(i).count;
                                maxIndex = i;
                            }
                        }

                        // If no count is above zero, maxIndex stays 0 and the earliest candidate
                        // is taken.
                        RangedBeaconModel bestBeacon = _rangedBeacons.get(maxIndex);
                        DebugLog.i("rangedBeacon");
                        // Setting the running average to the latest RSSI makes the following
                        // getDistance use this single reading.
                        bestBeacon.beacon.setRunningAverageRssi(bestBeacon.beacon.getRssi());

                        Map<String, Double> proximity_temp = _getProximityFromDistance(bestBeacon.beacon.getDistance());
                        int triggerProximity = proximity_temp.get("proximity").intValue();
                        double triggerTCPPV = proximity_temp.get("tcppv");

                        // addRangedBeacon returning true marks the beacon as newly seen, which
                        // resets the old-beacon streak in didDetermineState.
                        if (Main.addRangedBeacon(bestBeacon.beaconModel.ID)) {
                            is_new = true; //new beacon
                        }

                        setState(foundBeacon, is_new);

                        Boolean ranged = beaconRanged(bestBeacon.beaconModel, triggerProximity, triggerTCPPV);

                        _rangedBeacons = new ArrayList<RangedBeaconModel>();

                        // Outside the all-background mode, the first beacon that produced content
                        // ends the cycle; otherwise remaining beacons may trigger too.
                        if (!Main.isBackgroundModeAll() && ranged) {
                            break;
                        }
                    } else {
                        _rangedBeacons = new ArrayList<RangedBeaconModel>();
                    }
                }

            }
        }

        // Records whether any known beacon was seen this cycle, even when no evaluation happened.
        setState(foundBeacon, is_new);
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized BeaconsLogic shared()
    {
        if (instance == null) {
            instance = new BeaconsLogic();
        }
        return instance;
    }

    /**
     * A proximity of -1 skips the action check; the proximities computed in this class are 1 to 4,
     * so the check always runs for them. Returns true whenever content was found and recorded,
     * even when it is not shown because it is protected or spot ranging is off.
     */
    public Boolean beaconRanged(BeaconModel beaconModel, int triggerProximity, double triggerTCPPV) {
        if (triggerProximity > -1 && !_checkActionForBeacon(beaconModel.action_type, triggerProximity))
            return false;

        DebugLog.i("ACTION FOR BEACON OK");

        CurrentProcessModel theProcess = ContentLogic.shared().getProcessForCampaignWithSpot(new SpotModel(beaconModel), false);
        if (theProcess != null && theProcess.content != null) {

            DebugLog.i("Determined content: " + theProcess.content.contentLang().pushText);

            // The trigger data is written onto the content before it is added to the list and
            // shown, so both see the proximity that fired it.
            theProcess.content.triggerTCPPV = triggerTCPPV;
            theProcess.content.triggerProximity = triggerProximity;
            theProcess.content.isBeaconTriggered = true;

            ContentsListLogic.addItemWithContent(theProcess.content, false);

            StatsLogic.addPathPoint(beaconModel, triggerProximity);

            DebugLog.i("LOG: before is content protected");
            if (ContentLogic.shared().isContentProtected()) {
                return true;
            } else {
                DebugLog.i("LOG: before shouldrangespots");
                if (!FlowLogic.shouldRangeSpots())
                    return true;
                DebugLog.i("LOG: before show user content");

                FlowLogic.shared().showUserContent(theProcess);
                return true;
            }
        } else {
            DebugLog.i("NULL CONTENT");
        }
        return false;
    }

    /**
     * Turns the flags from the last setState into out-mode decisions. If OUT_COUNTER_MAX were 3,
     * the fourth consecutive outside round calls outsideHandler, stores inBeaconsRange false and
     * closes the stats session once. When inside, inBeaconsRange is true and the streak restarts.
     */
    public void didDetermineState() {
        Boolean hideHints = false;
        Boolean isOld = false;

        DebugLog.d("DidDetermineState: inside: " + __state_inside + " new: " + __state_is_new);

        Main.shared().newBeaconsRanged = __state_is_new;

        if (!__state_inside) {
            __out_counter++;
            if (__out_counter > OUT_COUNTER_MAX) {
                hideHints = true;
                FlowLogic.shared().outsideHandler();

                Main.shared().inBeaconsRange = __state_inside;
                // Once the counter passes the limit this holds for integers, so the closing is
                // gated only by __lastStatsSessionClosed.
                if (__out_counter >= OUT_COUNTER_MAX + 1 && !__lastStatsSessionClosed) {
                    StatsLogic.closeLastSession();
                    __lastStatsSessionClosed = true;
                }
            } else {
                // Cleared during the early rounds of an outside streak, so the next streak that
                // passes the limit closes a session again.
                __lastStatsSessionClosed = false;
            }
        } else {
            Main.shared().inBeaconsRange = __state_inside;
            __out_counter = 0;
            hideHints = false;
        }

        if (!__state_is_new) {
            __old_counter++;
            if (__old_counter > OLD_COUNTER_MAX) {
                isOld = true;
            }
        } else {
            __old_counter = 0;
            isOld = false;
        }

        // Either a long outside streak or a long run without new beacons slows scanning; both
        // ending restores normal periods.
        if (hideHints || isOld) {
            setOutMode(true);
        } else {
            setOutMode(false);
        }
    }

    /**
     * Only an OUTSIDE transition changes the state; being inside is left for the ranging cycle to
     * report.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        DebugLog.i("Did Determine State");
        if (state == MonitorNotifier.OUTSIDE) {
            setState(false, false);
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        DebugLog.i("Did Enter Region");
    }

    @Override
    public void didExitRegion(Region region) {
        DebugLog.i("Did Leave region");
    }

    /**
     * With two UUID regions and one namespace region, the third callback completes the cycle.
     * Requires _regions to be set, which startRangingBeacons ensures before ranging begins.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        _rangedAllRegionsBeacons.addAll(collection);
        _currentRangedRegion++;
        if (_currentRangedRegion == _regions.length) {
            didRangeBeaconsInAllRegions();
        }
    }

    /**
     * Get the ApplicationContext for this Application for use in retrieving resources, etc.
     */
    public Context getApplicationContext() {
        return App.getContext();
    }

    /**
     * Must run before any method that uses beaconManager. The application context is cast to
     * BeaconConsumer, so the application object has to implement it for bind to work.
     */
    public void init() {
        beaconManager = BeaconManager.getInstanceForApplication(App.getContext());

        final String EDDYSTONE_LAYOUT = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19";
        final String iBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(iBEACON_LAYOUT));
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(EDDYSTONE_LAYOUT));

        BeaconManager.setDebug(false);

        beaconManager.setForegroundScanPeriod(NORMAL_MODE_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(NORMAL_MODE_BETWEEN_SCAN_PERIOD);

        // Set beaconManager to operate in foreground mode instead of background mode (default)
        beaconManager.setBackgroundMode(false);

        DebugLog.i("Binding beaconconsumer");
        // Bind to the beacon service
        beaconManager.bind((BeaconConsumer) App.getContext());
    }

    /**
     * Returns early while ranging so that regions in use are not replaced. The index i runs across
     * both loops, so region names stay unique. Without beacon data or BLE support, _regions is
     * left unchanged.
     */
    public void initRegionsForBeacons() {
        //regions
        if (!Main.hasModule(Main.BAP_MODULE_BEACON)) {
            stopRangingBeacons();
            return;
        }

        if (isRangingBeacons) {
            return;
        }

        DebugLog.i("Init regions for ranging beacons");

        if (Main.shared().dbBeacons != null && Main.shared().isBLESupported()) {
            ArrayList<Region> beaconRegions = new ArrayList<Region>();

            int i = 0;

            UUID[] UUIDs = _getUUIDsForBeacons();
            for (UUID uuid : UUIDs) {
                beaconRegions.add(new Region(WLSConfig.APP_BUNDLE + "_Region_" + i, Identifier.parse(uuid.toString()), null, null));
                i++;
            }

            String[] namespaces = _getNamespacesForBeacons();
            for (String namespace : namespaces) {
                beaconRegions.add(new Region(WLSConfig.APP_BUNDLE + "_Region_" + i, Identifier.parse(namespace), null, null));
                i++;
            }

            _regions = new Region[beaconRegions.size()];
            beaconRegions.toArray(_regions);
        }
    }

    /**
     * Clears isRangingBeacons first so that initRegionsForBeacons and startRangingBeacons do not
     * return early on reconnection.
     */
    public void onBeaconServiceConnect() {
        DebugLog.i("Beacon Service connected");
        beaconManager.setRangeNotifier(this);
        beaconManager.setMonitorNotifier(this);

        //regions
        isRangingBeacons = false;
        initRegionsForBeacons();

        //start ranging
        startRangingBeacons();
    }

    public void setBackgroundMode(Boolean background) {
        beaconManager.setBackgroundMode(background);
    }

    /**
     * Entering battery-safe mode is allowed only in the all-background mode, while leaving it is
     * always allowed. A failed updateScanPeriods is ignored and the flag changes anyway.
     */
    public void setBatterySafeMode(Boolean safe) {
        if (safe && !Main.isBackgroundModeAll()) return;

        if (safe && !isBatterySafeMode) {
            beaconManager.setForegroundBetweenScanPeriod(BATTERY_SAFE_MODE_BETWEEN_SCAN_PERIOD);
            beaconManager.setForegroundScanPeriod(BATTERY_SAFE_MODE_SCAN_PERIOD);
            try {
                beaconManager.updateScanPeriods();
            } catch (RemoteException e) {  }
            isBatterySafeMode = true;
        } else if (!safe && isBatterySafeMode) {
            beaconManager.setForegroundBetweenScanPeriod(NORMAL_MODE_BETWEEN_SCAN_PERIOD);
            beaconManager.setForegroundScanPeriod(NORMAL_MODE_SCAN_PERIOD);
            try {
                beaconManager.updateScanPeriods();
            } catch (RemoteException e) {  }
            isBatterySafeMode = false;
        }
    }

    /**
     * Leaving out mode while battery-safe mode is on turns off battery-safe mode instead, which
     * also restores normal periods; isOutMode is left untouched in that case.
     */
    public void setOutMode(Boolean out) {
        if (!out && isBatterySafeMode) {
            setBatterySafeMode(false);
        } else {

            if (out && !Main.isBackgroundModeAll()) return;

            DebugLog.i("Beacon setOutMode " + out);
            if (out && !isOutMode) {
                beaconManager.setForegroundBetweenScanPeriod(OUT_MODE_BETWEEN_SCAN_PERIOD);
                beaconManager.setForegroundScanPeriod(OUT_MODE_SCAN_PERIOD);
                try {
                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {  }
                isOutMode = true;
            } else if (!out && isOutMode) {
                beaconManager.setForegroundBetweenScanPeriod(NORMAL_MODE_BETWEEN_SCAN_PERIOD);
                beaconManager.setForegroundScanPeriod(NORMAL_MODE_SCAN_PERIOD);
                isOutMode = false;
                try {
                    beaconManager.updateScanPeriods();
                } catch (RemoteException e) {  }
            }
        }
    }

    /**
     * Only stores the flags; their effect comes when didDetermineState next runs.
     */
    public void setState(Boolean inside, Boolean new_ranged_beacon) {
        __state_inside = inside;
        __state_is_new = new_ranged_beacon;
    }

    /**
     * Sorts a copy, so the caller's list keeps its order. Higher RSSI comes first: -60 sorts
     * before -75.
     */
    public ArrayList<Beacon> sortBeaconsByDistance(ArrayList<Beacon> beacons) {
        ArrayList<Beacon> sortedBeacons = new ArrayList<Beacon>(beacons);
        // strongest signal first
        Collections.sort(sortedBeacons, new Comparator<Beacon>() {
            @Override
            public int compare(Beacon beacon1, Beacon beacon2) {
                if (beacon1.getRssi() < beacon2.getRssi()) {
                    return 1;
                } else if (beacon1.getRssi() > beacon2.getRssi()) {
                    return -1;
                }
                return 0;
            }
        });

        return sortedBeacons;
    }

    /**
     * Starts both ranging and monitoring for every region. A region that fails is logged and
     * skipped, and isRangingBeacons is already true, so a repeat call does not retry it.
     */
    public void startRangingBeacons() {
        //regions
        if (!Main.hasModule(Main.BAP_MODULE_BEACON)) {
            stopRangingBeacons();
            return;
        }

        if (isRangingBeacons) {
            return;
        }

        DebugLog.i("Start ranging beacons");

        if (!Main.shared().isBLESupported() || _regions == null)
            return;

        isRangingBeacons = true;

        for (Region region : _regions) {
            try {
                beaconManager.startRangingBeaconsInRegion(region);
                beaconManager.startMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                DebugLog.i("Failed to startRangingBeaconsInRegion: " + e.getMessage());
            }
        }
    }

    /**
     * After stopping every region, the state is set to outside and not new, so the following
     * didDetermineState rounds count toward out mode.
     */
    public void stopRangingBeacons() {
        if (!isRangingBeacons) {
            return;
        }
        DebugLog.i("Stop ranging beacons");

        if (_regions == null || _regions.length == 0) {
            isRangingBeacons = false;
            return;
        }

        for (Region region : _regions) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                DebugLog.i("Failed to stopRangingBeaconsInRegion: " + e.getMessage());
            }
        }

        setState(false, false);

        isRangingBeacons = false;
    }
}
