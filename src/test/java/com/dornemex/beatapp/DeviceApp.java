package com.dornemex.beatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a device starts it, in a new process. The device has an ANDROID_ID, its clock shows
 * midday (the status monitor checks the radios from 6 AM), and Android connects the AltBeacon
 * service's binding with the service's binder; Robolectric alone leaves the first unset, the
 * clock at the machine's hour and the binder null. Everything else is App's own.
 */
public class DeviceApp extends App {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE))
                .setTimeZone("Etc/GMT" + (offset >= 0 ? "-" : "+") + Math.abs(offset));
        // A new process: no BeaconManager is left from an earlier test's app.
        ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
        // AltBeacon's bundled distance model: the tests download nothing from the Internet.
        BeaconManager.setDistanceModelUpdateUrl(null);
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BeaconService.class), service.onBind(new Intent()));
        super.onCreate();
    }

    /** A device with Bluetooth LE, switched on. */
    public static class WithBluetooth extends DeviceApp {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            super.onCreate();
        }
    }
}
