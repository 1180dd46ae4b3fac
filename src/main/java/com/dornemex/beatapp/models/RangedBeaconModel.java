/*
 * Pairs a beacon seen by the AltBeacon library with its BeaconModel, plus a count that starts at
 * zero and is not changed by this class.
 */
package com.dornemex.beatapp.models;

import org.altbeacon.beacon.Beacon;

public class RangedBeaconModel {

    public Beacon beacon;
    public BeaconModel beaconModel;
    public int count = 0;

    public RangedBeaconModel(Beacon newBeacon, BeaconModel newBeaconModel) {
        beacon = newBeacon;
        beaconModel = newBeaconModel;
    }

}
