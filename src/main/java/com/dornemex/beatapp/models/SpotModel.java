/*
 * Gives beacons, geofences and Wi-Fi networks one shape. Each source constructor copies ID, owner,
 * content, extra contents and loyalty spot, and sets type to the matching SPOT_TYPE code. The
 * lists and models are the source's own objects, so changes through either are seen by both.
 */
package com.dornemex.beatapp.models;

import java.util.List;

public class SpotModel {

    /**
     * Static but not final, so these codes can be reassigned at run time.
     */
    public static int SPOT_TYPE_BEACON = 1;
    public static int SPOT_TYPE_WIFI = 2;
    public static int SPOT_TYPE_GEOFENCE = 3;

    public int type;
    public long ID;
    public long userID;

    public List<ContentExtModel> ext_contents;
    public ContentModel content;

    public LoyaltySpotModel loyaltySpot;

    public SpotModel(BeaconModel newSpot) {
        type = SPOT_TYPE_BEACON;
        ID = newSpot.ID;
        ext_contents = newSpot.ext_contents;
        content = newSpot.content;
        userID = newSpot.userID;
        loyaltySpot = newSpot.loyaltySpot;
    }

    public SpotModel(GeofenceModel newSpot) {
        type = SPOT_TYPE_GEOFENCE;
        ID = newSpot.ID;
        ext_contents = newSpot.ext_contents;
        content = newSpot.content;
        userID = newSpot.userID;
        loyaltySpot = newSpot.loyaltySpot;
    }

    public SpotModel(WifiModel newSpot) {
        type = SPOT_TYPE_WIFI;
        ID = newSpot.ID;
        ext_contents = newSpot.ext_contents;
        content = newSpot.content;
        userID = newSpot.userID;
        loyaltySpot = newSpot.loyaltySpot;
    }

    /**
     * Builds a bare spot from an ID and type: content, extras and loyalty spot are null and userID
     * stays 0.
     */
    public SpotModel(long newID, int newType) {
        type = newType;
        ID = newID;
        ext_contents = null;
        content = null;
        loyaltySpot = null;
    }

}
