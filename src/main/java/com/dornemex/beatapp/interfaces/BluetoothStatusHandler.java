package com.dornemex.beatapp.interfaces;

//notifies whether bluetooth is active or not
public interface BluetoothStatusHandler {

    /**
     * Two separate callbacks, one per state, instead of a single boolean parameter.
     */
    void bluetoothStatusActive();
    void bluetoothStatusInactive();
}
