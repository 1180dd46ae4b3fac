/*
 * Starts the app process. The constructor publishes the single instance so static helpers can
 * reach a Context. onCreate restores saved state, runs the welcome flow, requests a push token in
 * the background and, when the beacon module is on, arms a region bootstrap. The bootstrap and
 * beacon service report back through the four callbacks, which pass every event unchanged to
 * BeaconsLogic. Monitoring is started last, so its first tick sees the state loaded here.
 */
package com.dornemex.beatapp;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.BeaconsLogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.logic.WifiLogic;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.io.IOException;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class App extends Application implements BeaconConsumer, BootstrapNotifier {

	private RegionBootstrap _regionBootstrap;
	/**
	 * Set in the constructor, before onCreate, so getContext returns the app as soon as the object
	 * exists.
	 */
	private static App instance;

	public App() {
		super();
		instance = this;
	}

	public static Boolean fileExists(final String filename) {
		return getLocalStorageFile(filename).exists();
	}

	public static Context getContext() {
		return instance;
	}

	// Gets device token for GCM
	private void getDeviceToken() {

		// The registration call blocks on network I/O, so it runs on an AsyncTask background
		// thread. The result is stored as a side effect and the task returns null.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String gcmSenderId = "YOUR_GCM_SENDER_ID";
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				try {

					// On success the new token replaces the one read from disk in onCreate, is
					// saved for the next launch and is then sent to the server. On IOException
					// only a log line is written and the earlier token stays.
					Main.shared().pushToken = gcm.register(gcmSenderId);
					DebugLog.i("Registered with device token : " + Main.shared().pushToken);
					Main.saveOfflinePushToken();
					APILogic.shared().registerDevice();

				} catch (IOException ex) {

					DebugLog.i("Error getting device token");

				}

				return null;

			}

		}.execute("");

	}

	public static File getLocalStorageFile(final String filename) {
		return getContext().getFileStreamPath(filename);
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		BeaconsLogic.shared().didDetermineStateForRegion(state, region);
	}

	@Override
	public void didEnterRegion(Region region) {
		BeaconsLogic.shared().didEnterRegion(region);
	}

	@Override
	public void didExitRegion(Region region) {
		BeaconsLogic.shared().didExitRegion(region);
	}

	@Override
	public void onBeaconServiceConnect() {
		BeaconsLogic.shared().onBeaconServiceConnect();
	}

	// initializes app state and the background beacon bootstrap
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		DebugLog.i("Application created");

		Main.shared().isBootstrapMode = true;
		
		WifiLogic.shared().init();
		BeaconsLogic.shared().init();

		// All saved data is loaded before the welcome flow, the token request and the module check
		// below run.
		Main.readOfflineSelectedCategories();
		Main.readOfflineContentsList();
		Main.readOfflineMyContentsList();
		Main.readOfflineLoyaltyPointsList();

		// read all offline files

		Main.readOfflinePushToken();
		Main.readOfflineDevice();
		Main.readOfflineModules();
		Main.readOfflineBeacons();
		Main.readOfflineWifis();
		Main.readOfflineGeofences();
		Main.readOfflineUsers();
		Main.readOfflineEndedStatsSessions(1);
		Main.readOfflineEndedStatsSessions(2);
		Main.readOfflineEndedStatsSessions(3);
		Main.readLocalProfile();

		FlowLogic.shared().welcomeFlow();

		getDeviceToken();

		// start ranging here and tracking of beacons

		if (Main.hasModule(Main.BAP_MODULE_BEACON)) {

			// Null identifiers make the region match beacons with any identifiers. The
			// RegionBootstrap, with this class as its notifier, routes region enter, exit and
			// state events to the callbacks above.
			Region region = new Region(WLSConfig.APP_BUNDLE + "_" + "Region_Bootstrap", null, null, null);
			_regionBootstrap = new RegionBootstrap(this, region);

		}

		Monitoring.shared().startMonitoring(true);

	}

}
