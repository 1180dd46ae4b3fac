package com.dornemex.beatapp.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.RangedWifiModel;
import com.dornemex.beatapp.models.SpotModel;
import com.dornemex.beatapp.models.WifiModel;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ranges wifis from WifiManager scan results and matches them to Main.shared().dbWifis by BSSID
 * and SSID. For each step it picks one known wifi, triggers its content, and switches the timer
 * between normal, out and battery-safe intervals.
 */
public class WifiLogic {
    public WifiManager wifiManager;

    // --------------------------------------------------------------------------
    // MARK: Constants
    // --------------------------------------------------------------------------

    // The log TAG for this class.

    protected static final String TAG = "WifiLogic";

    protected final long WIFI_NORMAL_RANGING_INTERVAL = 2000; // Normal mode =>
    // 2
    // seconds.
    protected final long WIFI_OUT_RANGING_INTERVAL = 30000; // Out mode => 30
    // seconds.
    protected final long WIFI_SAFE_MODE_RANGING_INTERVAL = 330000; // Battery
    // saving
    // mode
    // =>
    // 5.5
    // minutes.

    // Out state timers.
    // Used for managing out mode.

    public static int OUT_COUNTER_MAX = WLSConfig.OUT_COUNTER_MAX;
    /**
     * The counters are compared with >, so a max of 3 turns out mode on at the fourth consecutive
     * determination.
     */
    public static int OLD_COUNTER_MAX = WLSConfig.OLD_COUNTER_MAX;

    // --------------------------------------------------------------------------
    // MARK: Fields
    // --------------------------------------------------------------------------

    // The singleton instance.

    private static WifiLogic instance = null;

    // Indicates whether wifi manager is currently scanning for wifis.
    Boolean _isWifiManagerScanning = false;

    // Indicates whether wifis are being ranged.

    public Boolean isRangingWifis = false;

    // Wifi battery saving mode.

    // Initializes to false.

    // Use setBatterySafeMode to modify this flag.

    public Boolean isBatterySafeMode = false;

    // Wifi out mode.

    // Initializes to false.

    // Use setOutMode to modify this flag.

    public Boolean isOutMode = false;

    // Timer for battery saving & out modes.

    private Timer _wifiTimer = null;
    private BroadcastReceiver _scanReceiver = null;

    /**
     * Count consecutive determinations with no known wifi and with no new wifi. Each is reset to 0
     * when its state returns.
     */
    private int __out_counter = 0;
    private int __old_counter = 0;

    /**
     * Starting as inside and new means the first determination cannot count toward out mode.
     */
    private Boolean __state_inside = true;
    private Boolean __state_is_new = true;

    /**
     * Flag that indicates if the last wifi stats session was closed.
     */
    private Boolean __lastStatsSessionClosed = false;

    // Range step processing: ranged wifis are collected over a number of steps.

    private int _currentRangeStep = 0;

    /**
     * With 1 step, every matched scan result closes a step on its own. meanLevel divided by 1 is
     * then that result's level.
     */
    private int _currentRangeSteps = 1;

    /**
     * Per-step accumulator. A new list replaces it after each evaluated step.
     */
    private List<RangedWifiModel> _rangedWifis = new ArrayList<RangedWifiModel>();

    // --------------------------------------------------------------------------
    // MARK: Constructors
    // --------------------------------------------------------------------------

    // Instances should be accessed via shared().

    private WifiLogic() {

    }

    // --------------------------------------------------------------------------
    // MARK: Private methods
    // --------------------------------------------------------------------------

    // --------------------------------------------------------------------------
    // MARK: Method _checkActionForWifi
    //
    // @param actionType = value of action's type to verify
    // @param proximity = value of proximity to verify
    // @return Boolean
    // --------------------------------------------------------------------------
    private Boolean _checkActionForWifi(int actionType, int proximity) {
        // Action type 0 never triggers. Type 1 triggers only at proximity 1, type 2 at proximity 1
        // or 2, and type 3 at any nonzero proximity. Unknown types never trigger. Because
        // _getProximityFromRssi never returns 0, type 3 accepts every computed proximity.
        Boolean retVal = false;
        switch (actionType) {
            case 0:
                retVal = false;
                break;
            case 1:
                if (proximity == 1)
                    retVal = true;
                break;
            case 2:
                if (proximity == 2
                        || proximity == 1)
                    retVal = true;
                break;
            case 3:
                if (proximity != 0)
                    retVal = true;
                break;

            default:
                retVal = false;
                break;
        }// switch
        return retVal;
    } // End method: _checkActionForWifi

    // --------------------------------------------------------------------------
    // MARK: Method _findRangedWifiByWifiID
    //
    // @param wifi
    // --------------------------------------------------------------------------
    private RangedWifiModel _findRangedWifiByWifiID(WifiModel wifi) {
        RangedWifiModel retVal = null;

        // A null list is replaced and reported as not found.
        if (_rangedWifis == null) {
            _rangedWifis = new ArrayList<RangedWifiModel>();
            return retVal;
        }

        // Matching uses the wifi ID only, and the first match wins.
        for (RangedWifiModel w : _rangedWifis) {
            if (w != null && w.wifiModel != null
                    && w.wifiModel.ID == wifi.ID) {
                retVal = w;
                break;
            }
        }
        return retVal;
    } // End method: _findRangedWifiByWifiID

    // --------------------------------------------------------------------------
    // MARK: Method : _getProximityFromRssi
    //
    // @param int rssi
    // @return Map containing proximity (int) and TCPPV (double)
    // --------------------------------------------------------------------------
    private Map<String, Double> _getProximityFromRssi(int rssi) {
        // Bands: 0 to -30 dBm gives 1, -31 to -60 gives 2, and -61 to -90 gives 3. Within each
        // band, tcppv goes from near 0 at the stronger edge to 1 at the weaker edge. The values go
        // into a Map of Doubles, so callers take intValue() for proximity.
        double proximity = 0;
        double tcppv = 0;

        // Use rssi to calculate tcppv (true contactpoint percentage value)
        // tcppv is required in order to calculate ranges between IMMEDIATE and
        // outer range
        // FYI: The range from -30dbm to -90dbm is linear

        if (rssi < 0 && rssi >= -30) {
            // WithIn range of < 2m (IMMEDIATE)
            proximity = 1;
            // For example, rssi -15 gives -15/30 = -0.5, flipped to 0.5. At -30 it gives 1.0.
            tcppv = rssi / 30.0;
            tcppv *= -1;
        } else if (rssi < -30 && rssi >= -60) {
            // WithIn range between 2m and 5m (NEAR)
            proximity = 2;
            // For example, rssi -45 gives (-45+30)/30 = -0.5, flipped to 0.5. At -31 it gives
            // about 0.033.
            tcppv = (rssi + 30) / 30.0;
            tcppv *= -1;
        } else if (rssi < -60 && rssi >= -90) {
            // WithIn range > 5m (INSIDE)
            proximity = 3;
            // For example, rssi -75 gives (-75+60)/30 = -0.5, flipped to 0.5. At -90 it gives 1.0.
            tcppv = (rssi + 60) / 30.0;
            tcppv *= -1;
        } else {
            // Outside range
            proximity = 0;
            // An rssi of 0 or above, or below -90, is marked by tcppv -1, while proximity still
            // falls back to 3 below.
            tcppv = -1;
        }
        // Signal outside range => fall back to INSIDE.
        if (proximity == 0) {
            proximity = 3;
        }
        Map<String, Double> results = new HashMap<String, Double>();
        results.put("proximity", proximity);
        results.put("tcppv", tcppv);
        return results;
    } // End method: _getProximityFromRssi

    // --------------------------------------------------------------------------
    // MARK: Method _getWifi
    //
    // @param wr scan result
    // @return WifiModel
    // --------------------------------------------------------------------------
    private WifiModel _getWifi(ScanResult wr) {
        // Returns the first dbWifis entry matching the scan result, or null when there is none or
        // the list is null.
        WifiModel retVal = null;

        if (Main.shared().dbWifis == null) {
            return retVal;
        }

        for (WifiModel w : Main.shared().dbWifis) {
            if (_isWifi(w, wr)) {
                retVal = w;
                break;
            }
        }
        return retVal;
    } // End method: getWifi

    // --------------------------------------------------------------------------
    // MARK: Method _isWifi
    //
    // @param w , wr
    // @return Boolean
    // --------------------------------------------------------------------------
    private Boolean _isWifi(WifiModel w, ScanResult wr) {
        // BSSID and SSID must both match exactly, using case-sensitive String.equals.
        return w.bssid.equals(wr.BSSID) && w.ssid.equals(wr.SSID);
    } // End method: _isWifi

    // --------------------------------------------------------------------------
    // MARK: Public methods
    // --------------------------------------------------------------------------

    // --------------------------------------------------------------------------
    // MARK: Method SHARED
    //
    // @return WifiLogic singleton instance
    // --------------------------------------------------------------------------

    public static synchronized WifiLogic shared() {
        if (instance == null) {
            instance = new WifiLogic();
        }
        return instance;
    } // End method: shared.

    // -------------------------------------
    // MARK: Wifi specific methods.
    // -------------------------------------

    // --------------------------------------------------------------------------
    // MARK: Method : startRangingWifis
    //
    // Starts monitoring for wifis & ranking them.
    // --------------------------------------------------------------------------

    public void startRangingWifis() {
        if (!Main.hasModule(Main.BAP_MODULE_WIFI)) {
            this.stopRangingWifis();
            return;
        }

        // If already ranging => nothing to do.

        if (isRangingWifis) {
            // Prevents a second broadcast receiver and a second ranging loop from being set up.
            return;
        }

        // Log all this!

        DebugLog.i("Start ranging wifis");

        // Start monitoring.

        // Broadcast receiver for WifiScan Complete

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        App.getContext().registerReceiver(_scanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // On Wifi Scan Complete ...
                _isWifiManagerScanning = false;
                // The scanning flag is cleared even in out or safe mode, so a later normal-mode
                // tick can start a new scan. In those modes stepping is driven by the timer
                // instead.
                if (isOutMode || isBatterySafeMode)
                    return;
                stepWifi();
            }
        }, filter);

        // Creates the timer only if none exists, then schedules the first tick.
        startRangingTimer();

        // Current ranging status.

        isRangingWifis = true;
    } // End method: startRangingWifis.

    // --------------------------------------------------------------------------
    // MARK: Method : startRangingTimer
    //
    // --------------------------------------------------------------------------

    private void startRangingTimer() {
        if (_wifiTimer == null) {
            _wifiTimer = new Timer();
            wifiTimerSchedule();
        }
    } // End method: startRangingTimer.

    // --------------------------------------------------------------------------
    // MARK: Method : stepWifi
    //
    // --------------------------------------------------------------------------
    final void stepWifi() {

        DebugLog.i("Step wifi");

        // When wifi is disabled, the step is skipped but the next tick is still scheduled, so the
        // loop keeps running.
        if (wifiManager.isWifiEnabled()) {
            didRangeWifis(wifiManager.getScanResults());

        }

        wifiTimerSchedule();
    }

    // --------------------------------------------------------------------------
    // MARK: Method : wifiTimerSchedule
    //
    // Schedules the next step with the interval of the current mode.
    // --------------------------------------------------------------------------
    private void wifiTimerSchedule() {
        // Tasks are one-shot, and each step schedules the next one. The interval is chosen at
        // scheduling time: safe mode (330000 ms) takes priority over out mode (30000 ms), which
        // takes priority over normal mode (2000 ms). In out or safe mode, the task steps on the
        // latest cached results without calling startScan.
        if (_wifiTimer != null) {
            _wifiTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isOutMode || isBatterySafeMode) {
                        stepWifi();
                    } else {
                        // Prevents a second startScan until the scan-complete broadcast clears the
                        // flag.
                        if (!_isWifiManagerScanning) {
                            _isWifiManagerScanning = true;
                            wifiManager.startScan();
                        }
                    }
                }
            }, isBatterySafeMode ? WIFI_SAFE_MODE_RANGING_INTERVAL
                    : isOutMode ? WIFI_OUT_RANGING_INTERVAL
                            : WIFI_NORMAL_RANGING_INTERVAL);
        }
    } // End method: wifiTimerSchedule


    /**
     * Acts on the flags stored by setState. Misses or old results beyond their max request out
     * mode, and any inside and new result requests normal mode.
     */
    public void didDetermineState() {

        // DETERMINE MODE accordingly

        DebugLog.d("DidDetermineState: inside: " + __state_inside + " new: "
                + __state_is_new);

        // Update main status accordingly.

        Main.shared().newWifisRanged = __state_is_new;

        Boolean isOutModeWifiInside = false;
        Boolean isOutModeWifiNew = false;

        if (!__state_inside) {

            __out_counter++;

            DebugLog.i("wifi_out_counter " + __out_counter);

            if (__out_counter > OUT_COUNTER_MAX) {
                // We consider user out.
                isOutModeWifiInside = true;

                FlowLogic.shared().outsideHandler();

                // inWifisRange becomes false only after the out threshold is passed, not on the
                // first miss.
                Main.shared().inWifisRange = __state_inside;

                // Close stats session.
                if (__out_counter >= OUT_COUNTER_MAX + 1
                        && !__lastStatsSessionClosed) {
                    StatsLogic.closeLastWifiSession();
                    __lastStatsSessionClosed = true;
                }
            } else {
                // Re-arms the one-time close for the next out period. This happens only on a miss
                // at or below the max; returning inside does not clear it.
                __lastStatsSessionClosed = false;
            }
        } else {

            __out_counter = 0;

            isOutModeWifiInside = false;

            Main.shared().inWifisRange = __state_inside;
        }

        if (!__state_is_new) {

            __old_counter++;

            if (__old_counter > OLD_COUNTER_MAX) {
                isOutModeWifiNew = true;
            }

        } else {
            isOutModeWifiNew = false;
            __old_counter = 0;
        }

        // setOutMode ignores a request for true unless the app is in background mode all.
        if (isOutModeWifiInside || isOutModeWifiNew) {
            setOutMode(true);
        } else {
            setOutMode(false);
        }
    } // End method: didDetermineState.

    // --------------------------------------------------------------------------
    // MARK: Method : didRangeWifis
    //
    // @param ScanResult
    // --------------------------------------------------------------------------

    public void didRangeWifis(List<ScanResult> wrs) {

        DebugLog.i("did range wifis: " + wrs.size());

        // Noticed wifis.

        Boolean isInside = false;
        Boolean isNew = false;

        // Strongest first, so with the foreground break below, the strongest matching known wifi
        // is the one that triggers.
        List<ScanResult> wifis = sortWifisByLevel(wrs);

        // Loop through all ranged wifis.
        // Find associated wifi by bssid and ssid.
        for (ScanResult wr : wifis) {

            DebugLog.i("Wifi BSSID: " + wr.BSSID + " SSID: " + wr.SSID
                    + " Level: " + wr.level);

            WifiModel wifi = _getWifi(wr);

            if (wifi == null) {
                continue;
            }

            // If we found a model for this wifi, then we should consider it is
            // being noticed.

            isInside = true;

            // Find ranged wifi for range step processing.
            RangedWifiModel rangedWifi = _findRangedWifiByWifiID(wifi);

            if (rangedWifi == null) {
                rangedWifi = new RangedWifiModel(wr, wifi);
                _rangedWifis.add(rangedWifi);
            }

            rangedWifi.count++;
            // meanLevel holds a running sum of levels, divided by the step count only when
            // evaluated.
            rangedWifi.meanLevel = rangedWifi.meanLevel + wr.level;

            _currentRangeStep++;

            if (_currentRangeStep >= _currentRangeSteps) {

                _currentRangeStep = 0;

                if (_rangedWifis == null || _rangedWifis.size() <= 0) {
                    _rangedWifis = new ArrayList<RangedWifiModel>();
                    continue;
                }

                // Find wifi with higher count of ranges.
                RangedWifiModel bestRangedWifi = null;
                int higherCountIndex = 0;
                int higherCountValue = 0;

                // The strict > keeps the earliest entry on ties, which is the stronger signal
                // given the sort order.
                for (int i = 0; i < _rangedWifis.size(); i++) {
                    if (_rangedWifis.get(i).count > higherCountValue) {
                        higherCountIndex = i;
                        higherCountValue = _rangedWifis.get(i).count;
                    }
                }

                bestRangedWifi = _rangedWifis.get(higherCountIndex);

                // Int division truncates toward zero. For example, a sum of -140 over 3 steps
                // gives -46, and -46 maps to proximity 2.
                Map<String, Double> palier = _getProximityFromRssi(bestRangedWifi.meanLevel
                        / _currentRangeSteps);

                int proximity = palier.get("proximity").intValue();

                double tcppv = palier.get("tcppv");

                DebugLog.i("PROXIMITY FROM DOUBLE: " + proximity + " TCPPV: "
                        + tcppv + " map: " + palier);

                Boolean notifyWifi = Main.addRangedWifis(bestRangedWifi.wifiModel.ID);

                // If the wifi was not already ranged in this phase, we can
                // consider it new.

                if (notifyWifi) {

                    // If we are found a new existing wifi.

                    isNew = true;
                }

                // State is stored before wifiRanged, so it reflects this step even if the loop
                // breaks.
                setState(isInside, isNew);

                // Escape if not background mode all hence we already notified
                // wifi.
                Boolean wifiWasNotified = wifiRanged(bestRangedWifi.wifiModel,
                        proximity, tcppv);

                // Reset the ranged wifis array.

                _rangedWifis = new ArrayList<RangedWifiModel>();

                // In the foreground, the loop stops after the first wifi that gets content. In
                // background mode all, the remaining results are still processed.
                if (Main.isBackgroundModeAll() == false && wifiWasNotified) {
                    break;
                }

            }

        }

        // Covers scans with no known wifi, which store false and false. isNew stays true for
        // the rest of a scan once it is set.
        setState(isInside, isNew);

    } // End method: didRangeWifis.

    // --------------------------------------------------------------------------
    // MARK: Method : sortWifisByLevel.
    //
    // @param ScanResult
    // --------------------------------------------------------------------------

    public ArrayList<ScanResult> sortWifisByLevel(List<ScanResult> wrs) {
        // Sorts a copy so the caller's list is not reordered. The order is descending by level, so
        // -40 comes before -70.
        ArrayList<ScanResult> sortedWifis = new ArrayList<ScanResult>(wrs);
        Collections.sort(sortedWifis, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult wifi1, ScanResult wifi2) {
                if (wifi1.level < wifi2.level) {
                    return 1;
                } else if (wifi1.level > wifi2.level) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return sortedWifis;
    }

    // --------------------------------------------------------------------------
    // MARK: Method : setState.
    //
    // @param isInside
    // @param isNew
    // --------------------------------------------------------------------------

    public void setState(Boolean isInside, Boolean isNew) {
        __state_inside = isInside;
        __state_is_new = isNew;
    } // End method: setState.

    // --------------------------------------------------------------------------
    // MARK: Method : enableWifi
    //
    // Enables wifi if the wifi module is active, otherwise stops ranging.
    // --------------------------------------------------------------------------

    public void enableWifi() {
        if (!Main.hasModule(Main.BAP_MODULE_WIFI)) {
            this.stopRangingWifis();
        } else {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    } // End method: enableWifi.

    // --------------------------------------------------------------------------
    // MARK: Method : init
    //
    // Gets the wifi manager and enables wifi unless in background mode all.
    // --------------------------------------------------------------------------
    public void init() {
        wifiManager = (WifiManager) App.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Must run before starting to range, because stepWifi and the timer task use wifiManager.
        if (!Main.isBackgroundModeAll()) {
            this.enableWifi();
        }
    }

    // --------------------------------------------------------------------------
    // MARK: Method : setBatterySafeMode
    //
    // @param isBatterySafeMode
    // --------------------------------------------------------------------------

    public void setBatterySafeMode(Boolean isBatterySafeMode) {
        // Safe mode can be turned on only in background mode all. Turning it off is always
        // allowed.
        if (isBatterySafeMode && !Main.isBackgroundModeAll()) {
            return;
        }

        // Set value accordingly.
        DebugLog.d("DidDetermine SetBatterySafeMode: " + isBatterySafeMode
                + " after");

        // Leaving safe mode replaces the Timer and schedules a step at the now-shorter interval.
        if (this.isBatterySafeMode && !isBatterySafeMode) {

            this.isBatterySafeMode = isBatterySafeMode;

            if (_wifiTimer != null) _wifiTimer.cancel();
            _wifiTimer = new Timer();
            wifiTimerSchedule();

        } else {
            this.isBatterySafeMode = isBatterySafeMode;
        }
    } // End method: setBatterySafeMode.

    // --------------------------------------------------------------------------
    // MARK: Method : setOutMode
    //
    // @param isOutMode
    // --------------------------------------------------------------------------

    public void setOutMode(Boolean isOutMode) {
        // Clearing out mode while safe mode is on only clears safe mode and returns, leaving
        // isOutMode unchanged.
        if (isOutMode == false && this.isBatterySafeMode) {
            setBatterySafeMode(false);
            return;
        } else if (isOutMode && !Main.isBackgroundModeAll()) {
            return;
        }

        // Set value accordingly.
        DebugLog.d("DidDetermine SetOutMode: " + isOutMode + " after");

        // Leaving out mode replaces the Timer and schedules a step at the normal interval.
        if (this.isOutMode && !isOutMode) {

            this.isOutMode = isOutMode;

            if (_wifiTimer != null) _wifiTimer.cancel();
            _wifiTimer = new Timer();
            wifiTimerSchedule();

        } else {
            this.isOutMode = isOutMode;
        }
    } // End method: setOutMode.

    // --------------------------------------------------------------------------
    // MARK: Method : stopRangingWifis
    // --------------------------------------------------------------------------

    public void stopRangingWifis() {
        if (isRangingWifis) {

            DebugLog.i("Stop ranging wifis");

            // Unset out flags.
            setState(false, false);

            // Clearing the flags makes the next determination count as outside and not new.
            isRangingWifis = false;

            // Cancel & remove timer.

            _wifiTimer.cancel();
            _wifiTimer = null;

            App.getContext().unregisterReceiver(_scanReceiver);
        }
    } // End method: stopRangingWifis.

    // --------------------------------------------------------------------------
    // MARK: Method : wifiRanged
    //
    // @param triggerTCPPV
    // @param triggerProximity
    // --------------------------------------------------------------------------

    public Boolean wifiRanged(WifiModel wifi, int triggerProximity,
                              double triggerTCPPV) {
        Boolean shouldReturn = true;

        // A known proximity must match the wifi's action type.

        if (triggerProximity > -1
                && !_checkActionForWifi(wifi.action_type, triggerProximity)) {
            return false;
        } else {

            CurrentProcessModel currentProcess = ContentLogic.shared()
                    .getProcessForCampaignWithSpot(new SpotModel(wifi), false);

            if (currentProcess == null || currentProcess.content == null) {
                DebugLog.i("NULL CONTENT");
                return false;
            } else {

                DebugLog.i("Determined content: "
                        + currentProcess.content.contentLang().pushText);

                currentProcess.content.triggerTCPPV = triggerTCPPV;
                currentProcess.content.triggerProximity = triggerProximity;
                currentProcess.content.isBeaconTriggered = false;

                // Add content to list only if process model exists.

                ContentsListLogic.addItemWithContent(currentProcess.content,
                        false);

                // A stats path point is recorded only after content was found and added to the
                // list.
                StatsLogic.addPathPoint(wifi, triggerProximity);

                // If content was protected, we can only send the pushnotif.

                if (ContentLogic.shared().isContentProtected()) {

                    shouldReturn = true;

                } else {

                    if (FlowLogic.shouldRangeSpots() == false) {
                        // Returns true without showing content. The content was already added to
                        // the list and stats were already recorded.
                        return true;
                    } else {

                        FlowLogic.shared().showUserContent(currentProcess);

                        // To allow background/foreground final ranged event.
                    }

                    shouldReturn = true;
                }

            }

        }

        return shouldReturn;
    }
    // End method: wifiRanged.

}
