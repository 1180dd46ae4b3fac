/*
 * Coordinates app-wide flow as a lazily created singleton: it tracks which screen is showing,
 * holds the delegates that screens register, and runs two self-rescheduling timer chains, a data
 * sync every five minutes and a stats upload check every minute. Foreground entry saves the Wi-Fi,
 * Bluetooth and mobile-data states, reloads offline caches, resyncs and restarts Wi-Fi and
 * geofence ranging. Background entry switches back off whichever radios were off at that save.
 * Screen display is forwarded to ContentLogic, while the stored screen value decides, through
 * isContentScreen and shouldRangeSpots, whether ranged spots may show content.
 */
package com.dornemex.beatapp.logic;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.media.MediaPlayer;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.Monitoring;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.ContentDelegate;
import com.dornemex.beatapp.interfaces.ListDelegate;
import com.dornemex.beatapp.interfaces.MainActivityDelegate;
import com.dornemex.beatapp.interfaces.WelcomeDelegate;
import com.dornemex.beatapp.models.CTAActionModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.google.android.youtube.player.YouTubePlayer;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FlowLogic {
    protected static final String TAG = "FlowLogic";
    
    //
    // Shared instance
    //
    private static FlowLogic instance = null;
    /**
     * Synchronized so that only one instance is ever created, even when first reached from a timer
     * thread and the UI thread at once.
     */
    public static synchronized FlowLogic shared() {
        if(instance == null) instance = new FlowLogic();
        return instance;
    }
    
    public static final int CURRENT_SCREEN_BASE = 1;
    public static final int CURRENT_SCREEN_USER = 2;
    public static final int CURRENT_SCREEN_CONTENT = 3;
    public static final int CURRENT_SCREEN_NO_CONTENT = 4;
    public static final int CURRENT_SCREEN_SETTINGS = 5;
    public static final int CURRENT_SCREEN_PREVIEW = 6;
    public static final int CURRENT_SCREEN_LIST = 7;
    
    /**
     * 0 matches none of the CURRENT_SCREEN_* values, so isContentScreen stays false until a screen
     * is set.
     */
    public int current_screen = 0;
    
    public WelcomeDelegate welcomeDelegate;
    public ContentDelegate noContentDelegate;
    public ContentDelegate contentDelegate;
    public ListDelegate listDelegate;
    public MainActivityDelegate mainActivityDelegate;
    
    private Timer _syncTimer;
    private Timer _outsideTimer = null;
    private Timer _statsTimer;
    private Timer _outsideWifiTimer = null;
    
    public Boolean isContentSwitching = false;
    
    public MediaPlayer mediaPlayer = null;
    public YouTubePlayer youTubePlayer = null;
    
    /**
     * Runs once, on the first shared() call, so the MediaPlayer exists before any screen reads it.
     */
    private FlowLogic() {
        super();
        this.mediaPlayer = new MediaPlayer();
    }
    
    //cache
    public CTAActionModel orientationChangingActionToPlay = null;
    public int orientationChangingFlag = 0;
    public Boolean orientationChangingSetFullscreenVideo = false;
    public static int ORIENTATION_CHANGING_STATE_NONE = 0;
    public static int ORIENTATION_CHANGING_STATE_CONTENT = 1;
    public static int ORIENTATION_CHANGING_STATE_BASE = 2;
    public static int ORIENTATION_CHANGING_STATE_LIST = 3;
    public static int ORIENTATION_CHANGING_STATE_ACTION = 4;
    
    public int sidebarCurrentItem = 0;
    
    public Fragment currentFragment = null;
    
    /**
     * One-shot, not periodic: syncData() calls back here, so the chain repeats every 5 minutes
     * (300000 ms). Each call cancels the previous Timer and creates a new one.
     */
    public void startAutoSync() {
        TimerTask autoSync = new TimerTask() {
            @Override
            public void run() {
                syncData();
            }
        };
        
        if (this._syncTimer != null) this._syncTimer.cancel();
        this._syncTimer = new Timer();
        this._syncTimer.schedule(autoSync, 300000L);
    }
    
    public void enterBackgroundHandler() {
        DebugLog.i("enter BACKGROUND MODE");
        Main.shared().isBackgroundMode = true;
        
        // Only radios recorded as off at the last foreground entry are switched off; radios that
        // were on are left alone.
        restoreCommunicationStates();
        
        // The no-content screen is sent back to base before the app sits in background.
        if(FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT && FlowLogic.shared().noContentDelegate != null) {
            DebugLog.i("backTOBASE");
            FlowLogic.shared().noContentDelegate.backToBase();
        }
    }
    
    public void enterForegroundHandler() {
        DebugLog.i("FOREGROUND MODE bootstrap : " + Main.shared().isBootstrapMode);
        
        // Saved before anything else here runs, so the recorded states are the ones present on
        // entry; restoreCommunicationStates relies on them later.
        saveCommunicationStates();
        
        Main.shared().isBootstrapMode = false;
        Main.shared().isBackgroundMode = false;
        Base.clearAllNotifications();
        
        // Also rearms the five-minute sync chain through startAutoSync.
        syncData();
        
        Main.readOfflinePushToken();
        Main.readOfflineDevice();
        Main.readOfflineModules();
        Main.readOfflineBeacons();
        Main.readOfflineWifis();
        Main.readOfflineGeofences();
        Main.readOfflineUsers();
        Main.readLocalProfile();
        
        DebugLog.i("deviceID: " + Main.shared().deviceID);
        DebugLog.i("dbBeacons: " + Main.shared().dbBeacons);
        DebugLog.i("dbWifis: " + Main.shared().dbWifis);
        DebugLog.i("dbGeofences: " + Main.shared().dbGeofences);
        DebugLog.i("dbUsers: " + Main.shared().dbUsers);
        DebugLog.i("currentProfile: " + Main.shared().currentProfile);
        
        WifiLogic.shared().startRangingWifis();
        GeofencesLogic.shared().resetRangesMonitoring();
        
        // On the base screen the welcome delegate resets its no-content step; on the no-content
        // screen the base view is shown again; other screens are left as they are.
        if(FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_BASE && FlowLogic.shared().welcomeDelegate != null) {
            FlowLogic.shared().welcomeDelegate.noContentResetStep();
        } else if(FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_NO_CONTENT){
            FlowLogic.shared().showBaseView();
        }
        
        BeaconsLogic.shared().setOutMode(false);
        WifiLogic.shared().setOutMode(false);
    }
    
    void outsideHandler() {
        DebugLog.i("OutsideHandler - triggered: wifi=" + Main.shared().inWifisRange + " beacons=" + Main.shared().inBeaconsRange + " geofences=" + Main.shared().inGeofencesRange);
        
        // Parsed as (BLE supported and in beacon range) or in geofence range or in Wi-Fi range, so
        // beacon range counts only on devices with BLE, and any one source keeps the ranged lists
        // intact.
        if(Main.shared().isBLESupported() && Main.shared().inBeaconsRange
           || Main.shared().inGeofencesRange
           || Main.shared().inWifisRange) return;
        
        DebugLog.i("OutsideHandler - execute");
        
        // Empty lists replace the ranged beacons, Wi-Fis and geofences.
        Main.shared().rangedBeacons = new ArrayList<>();
        Main.shared().rangedWifis = new ArrayList<>();
        Main.shared().rangedGeofences = new ArrayList<>();
    }
    
    public void restoreCommunicationStates() {
        // Only ever disables: Wi-Fi, Bluetooth (when an adapter exists and is enabled) and mobile
        // data are turned off if recorded as off, and nothing is turned on here.
        if(!Main.shared().stateWifiOn) WifiLogic.shared().wifiManager.setWifiEnabled(false);
        
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if(!Main.shared().stateBTOn && btAdapter != null) {
            if(btAdapter.isEnabled()) btAdapter.disable();
        }
        
        if(!Main.shared().state3GOn) Base.setMobileDataEnabled(false);
    }
    
    public void saveCommunicationStates() {
        Main.shared().stateWifiOn = WifiLogic.shared().wifiManager.isWifiEnabled();
        Main.shared().stateBTOn = Monitoring.isBluetoothActive();
        Main.shared().state3GOn = Base.getMobileDataEnabled();
    }
    
    public void registerDevice() {
        
        APILogic.shared().registerDevice();
    }
    
    /**
     * Uploads only when Main reports stats need saving, then always schedules the next check, so
     * the chain keeps running even when nothing was sent.
     */
    public void saveStatsSync() {
        if(Main.statsNeedSaving()) {
            DebugLog.i("STATS NEEDS TO BE SYNC");
            APILogic.shared().saveStats();
        }
        
        saveStatsAutoSync();
    }
    
    public void saveStatsAutoSync() {
        TimerTask autoSync = new TimerTask() {
            @Override
            public void run() {
                saveStatsSync();
            }
        };
        
        // A fresh Timer runs once after 60000 ms (one minute); because saveStatsSync calls back
        // here, this repeats every minute, and each separate call to this method starts its own
        // chain.
        _statsTimer = new Timer();
        _statsTimer.schedule(autoSync, 60000L);
    }
    
    /**
     * Requests users, beacons, Wi-Fis and geofences, then rearms the five-minute timer; since
     * startAutoSync cancels the previous timer, a sync at minute 2 of a cycle moves the next
     * automatic one to minute 7.
     */
    public void syncData() {
        APILogic.shared().users();
        APILogic.shared().beacons();
        APILogic.shared().wifis();
        APILogic.shared().geofences();
        
        startAutoSync();
    }
    
    public void welcomeFlow() {
        
        registerDevice();
        saveStatsAutoSync();
        
        // The offline alert is independent of the radio alerts below, so both can appear.
        if(!Monitoring.isOnline()) Base.offlineAlert();
        
        // At most one radio alert: with BLE supported and both Bluetooth and Wi-Fi off the
        // combined alert wins; without BLE only the Wi-Fi check applies, so a device lacking BLE
        // with Wi-Fi off gets just the Wi-Fi alert.
        if(Main.shared().isBLESupported() && !Monitoring.isBluetoothActive() && !WifiLogic.shared().wifiManager.isWifiEnabled()) {
            Base.wifiAndBTAlert();
        } else if(Main.shared().isBLESupported() && !Monitoring.isBluetoothActive()) {
            Base.bluetoothAlert();
        } else if(!WifiLogic.shared().wifiManager.isWifiEnabled()) {
            Base.wifiAlert();
        }
        
    }
    
    public void showBaseView() {
        ContentLogic.shared().showBaseView();
    }
    
    public void showUserContent(CurrentProcessModel actionModel) {
        ContentLogic.shared().showUserContent(actionModel);
    }
    
    public void showUserContent(CurrentProcessModel actionModel, Boolean forced) {
        ContentLogic.shared().showUserContent(actionModel, forced);
    }
    
    public void setCurrentScreen(int currentScreen) {
        current_screen = currentScreen;
    }
    
    public Boolean isContentScreen() {
        DebugLog.i("isContentScreen: " + current_screen);
        // True for the base, content and no-content screens (values 1, 3 and 4); user, settings,
        // preview and list screens and the initial 0 give false.
        return (current_screen == CURRENT_SCREEN_CONTENT || current_screen == CURRENT_SCREEN_NO_CONTENT || current_screen == CURRENT_SCREEN_BASE);
    }
    
    public static Boolean shouldRangeSpots() {
        return !Main.isBackgroundModeAll() && FlowLogic.shared().isContentScreen();
    }
    
    public void checkVersions(String latestVersion, String currentIntVersion) {
        // Integer.parseInt throws NumberFormatException for a non-numeric currentIntVersion; the
        // update notification is posted whenever the parsed value is above 191.
        if(Integer.parseInt(currentIntVersion) > 191) {
            String title = Base.localizedString("APP_UPDATE_NOTIFICATION");
            Base.postAppUpdateNotification(title, WLSConfig.APP_BUNDLE);
        }
    }
    
    public Boolean checkRegister() {
        // Registration counts as missing when the register module is configured and there is no
        // profile or any of name, surname or email is null; the delegate must then be a
        // MainActivity for the cast to succeed.
        if(WLSConfig.HAS_REGISTER_MODULE && (Main.shared().currentProfile == null || Main.shared().currentProfile.name == null || Main.shared().currentProfile.surname == null || Main.shared().currentProfile.email == null)) {
            ((MainActivity) FlowLogic.shared().mainActivityDelegate).gotoRegisterView();
            return false;
        }
        
        return true;
    }
    
    public Boolean checkProfile() {
        // Either the profileSet flag or a stored birth date is enough; only when both are missing
        // does it open profile settings and return false.
        if(Main.shared().profileSet) {
            return true;
        } else if (Main.shared().currentProfile != null && Main.shared().currentProfile.birthDate != null) {
            return true;
        } else {
            ((MainActivity) FlowLogic.shared().mainActivityDelegate).gotoProfileSettings();
            return false;
        }
    }
    
    public void displayUrl(String urlToDisplay) {
        // Set before the delegate call so that isContentScreen, and with it shouldRangeSpots,
        // already reports false while the page is shown.
        shared().current_screen = CURRENT_SCREEN_PREVIEW;
        Main.shared().urlToDisplay = urlToDisplay;
        
        shared().mainActivityDelegate.displayUrl();
    }
}
