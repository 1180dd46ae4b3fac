/*
 * Background service that loads cached app data from offline storage, starts Wi-Fi ranging and
 * geofence monitoring, then syncs with the server every ten minutes. onCreate reads the offline
 * lists before the logic singletons start and before the first syncData call. After each sync,
 * startAutoSync schedules a SyncTimerTask, and that task calls syncData again, which keeps the
 * cycle going.
 */
package com.dornemex.beatapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.GeofencesLogic;
import com.dornemex.beatapp.logic.WifiLogic;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class BootstrapAllService extends Service {

    private static final String TAG = "BootstrapAllService";
    private Timer _syncTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.i("BOOTSTRAP All SERVICE onCreate");
        // Set before any loading so the shared Main state knows it is running inside this service.
        Main.shared().isBootstrapMode = true;
        Main.readOfflineContentsList();
        Main.readOfflineMyContentsList();
        Main.readOfflineLoyaltyPointsList();
        Main.readOfflineModules();
        Main.readOfflinePushToken();
        Main.readOfflineDevice();
        Main.readOfflineGeofences();
        Main.readOfflineWifis();
        Main.readOfflineUsers();
        Main.readOfflineEndedStatsSessions(1);
        Main.readOfflineEndedStatsSessions(2);
        Main.readOfflineEndedStatsSessions(3);

        // The offline reads above finish before WifiLogic and GeofencesLogic start, so ranging and
        // monitoring start from the stored Wi-Fi and geofence lists.
        Main.readLocalProfile();
        WifiLogic.shared().init();
        WifiLogic.shared().startRangingWifis();
        GeofencesLogic.shared().resetRangesMonitoring();

        syncData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending sync so it does not run on a destroyed service.
        if (_syncTimer != null) _syncTimer.cancel();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills it, which runs
        // onCreate and the first sync again.
        return START_STICKY;
    }

    public void startAutoSync() {
        TimerTask t = new SyncTimerTask(this);

        // 1000 * 60 * 10 = 600000 ms, which is ten minutes.
        int SYNC_INTERVAL = 1000 * 60 * 10;
        // Cancels any earlier timer so only one sync chain is pending.
        if (_syncTimer != null) _syncTimer.cancel();
        _syncTimer = new Timer();
        // Schedules a single run rather than a repeating one. The next run is scheduled when that
        // task's syncData ends by calling this method again.
        _syncTimer.schedule(t, SYNC_INTERVAL);
    }

    public void syncData() {
        DebugLog.i("BOOTSTRAP SYNC DATA");
        // Registers the device only when no deviceID has been loaded or stored yet.
        if(Main.shared().deviceID == null) APILogic.shared().registerDevice();

        APILogic.shared().users();

        APILogic.shared().beacons();
        APILogic.shared().wifis();
        APILogic.shared().geofences();

        if(Main.statsNeedSaving()) {
            DebugLog.i("STATS NEEDS TO BE SYNC");
            APILogic.shared().saveStats();
        }

        startAutoSync();
    }

}
