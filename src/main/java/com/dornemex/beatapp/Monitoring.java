/*
 * Runs a once-a-second polling loop on a java.util.Timer. Each tick reads Wi-Fi, Bluetooth and
 * network state, starts or stops wifi and beacon ranging to match, then asks the wifi, beacon and
 * geofence logic to recompute their states. Each tick schedules the next, and stopMonitoring ends
 * the chain by dropping the timer. Between midnight and 6 AM a tick only switches beacon and wifi
 * scanning to battery-safe mode when Main reports full background mode, and checks nothing else.
 * One Bluetooth and one internet listener can be set, and setting one also starts the loop if it
 * is not running.
 */
package com.dornemex.beatapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornemex.beatapp.interfaces.BluetoothStatusHandler;
import com.dornemex.beatapp.interfaces.InternetStatusHandler;
import com.dornemex.beatapp.logic.BeaconsLogic;
import com.dornemex.beatapp.logic.GeofencesLogic;
import com.dornemex.beatapp.logic.WifiLogic;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Monitoring {

	private static Monitoring instance = null;

	private BluetoothStatusHandler _bluetoothHandler;
	private InternetStatusHandler _internetHandler;
	private Timer _monitorTimer;

	private Monitoring() {

	}

	/**
	 * Ranging starts only when it is not already running, but the listener is told on every tick
	 * while Bluetooth stays on.
	 */
	final void bluetoothActiveHandler() {

		if (!BeaconsLogic.shared().isRangingBeacons) {

			BeaconsLogic.shared().initRegionsForBeacons();
			BeaconsLogic.shared().startRangingBeacons();

		}

		if (_bluetoothHandler != null) _bluetoothHandler.bluetoothStatusActive();

	}

	final void bluetoothInactiveHandler() {

		if (BeaconsLogic.shared().isRangingBeacons) {

			BeaconsLogic.shared().stopRangingBeacons();

		}

		// Runs on every tick while Bluetooth is off, so the beacon state is forced to false again
		// each second, not only on the change.
		BeaconsLogic.shared().setState(false, false);

		if (_bluetoothHandler != null) _bluetoothHandler.bluetoothStatusInactive();

	}

	public static Boolean isBLESupported() {

		return App.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

	}

	public static Boolean isBluetoothActive() {

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null) // no Bluetooth adapter on this device
			return false;
		if (!adapter.isEnabled()) return false;
		return true;

	}

	public static Boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online here.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) return true;

		return false;

	}

	final void offlineHandler() {

		Main.shared().isOfflineMode = true;
		if (_internetHandler != null) _internetHandler.internetStatusOffline();

	}

	final void onlineHandler() {

		Main.shared().isOfflineMode = false;
		if (_internetHandler != null) _internetHandler.internetStatusOnline();

	}

	public static synchronized Monitoring shared() {
		if (instance == null) {
			instance = new Monitoring();
		}

		return instance;
	}

	final void wifiOffHandler() {

		if (WifiLogic.shared().isRangingWifis) {

			WifiLogic.shared().stopRangingWifis();

		}

		WifiLogic.shared().setState(false, false);

	}

	final void wifiOnHandler() {

		if (!WifiLogic.shared().isRangingWifis) {

			WifiLogic.shared().startRangingWifis();

		}

	}

	public void setBluetoothStatusHandler(BluetoothStatusHandler bluetoothHandler) {

		_bluetoothHandler = bluetoothHandler;
		startMonitoring();

	}

	public void setInternetStatusHandler(InternetStatusHandler internetHandler) {

		_internetHandler = internetHandler;
		startMonitoring();

	}

	public void startMonitoring() {

		startMonitoring(false);

	}

	/**
	 * With wait false and a timer already present nothing is scheduled, so repeated
	 * startMonitoring() calls add no extra chains. Creating the timer forces wait to true, so the
	 * first call always schedules a tick.
	 */
	public synchronized void startMonitoring(Boolean wait) {

		if (_monitorTimer == null) {

			_monitorTimer = new Timer();
			wait = true;

		}

		final Timer timer = _monitorTimer;

		/*
		 * Periodically checks the state of wifi, bluetooth and the internet connection and updates beacon, wifi and
		 * geofence detection accordingly
		 */

		if (wait) {

			_monitorTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// monitoring direct state

					int currentHour = Base.getHour(new Date(), true);

					// Hours 0 to 5 count as night. For example, 5:59 gives hour 5 and takes the
					// night branch, while 6:00 gives 6 and runs the full check.
					if (currentHour >= 0 && currentHour < 6) { // 0 - 6 AM

						if (Main.isBackgroundModeAll()) {

							BeaconsLogic.shared().setBatterySafeMode(true);
							WifiLogic.shared().setBatterySafeMode(true);

						}

					}

					else {

						BeaconsLogic.shared().setBatterySafeMode(false);
						WifiLogic.shared().setBatterySafeMode(false);

						// These checks and handler calls run on the Timer's background thread, not
						// the main thread.
						if (!WifiLogic.shared().wifiManager.isWifiEnabled()) wifiOffHandler();
						else wifiOnHandler();

						if (!isBluetoothActive()) bluetoothInactiveHandler();
						else bluetoothActiveHandler();

						WifiLogic.shared().didDetermineState();
						BeaconsLogic.shared().didDetermineState();
						GeofencesLogic.shared().didDetermineState();

						if (!isOnline()) offlineHandler();
						else onlineHandler();

					}

					// Each run schedules the next one a second later on the same Timer thread, so
					// runs never overlap. After stopMonitoring, or a restart on a new Timer, the
					// run schedules nothing.
					synchronized (Monitoring.this) {
						if (_monitorTimer == timer) startMonitoring(true);
					}

				}

			}, 1000);

		}

	}

	public synchronized void stopMonitoring() {

		if (_monitorTimer != null) {

			// cancel drops any pending tick. Nulling the field makes a tick that is already
			// running skip rescheduling, since scheduling on a cancelled Timer throws
			// IllegalStateException.
			_monitorTimer.cancel();
			_monitorTimer = null;

		}

	}

}
