package com.dornemex.beatapp.interfaces;

/**
 * Online and offline are separate callbacks, as in BluetoothStatusHandler.
 */
public interface InternetStatusHandler {
    //notifies whether reachability changed
    void internetStatusOnline();
    void internetStatusOffline();
}
