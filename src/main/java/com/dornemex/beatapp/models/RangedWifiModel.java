/*
 * Pairs an Android Wi-Fi scan result with its WifiModel, with meanLevel and count starting at zero
 * and not updated by this class.
 */
package com.dornemex.beatapp.models;

import android.net.wifi.ScanResult;

public class RangedWifiModel {

    public ScanResult wifi;
    public WifiModel wifiModel;
    public int meanLevel = 0;
    public int count = 0;

    public RangedWifiModel(ScanResult newWifi, WifiModel newWifiModel) {
        wifi = newWifi;
        wifiModel = newWifiModel;
    }

}
