/*
 * Holds one stop on a session path, tied to one of a beacon, a geofence or a Wi-Fi network. Each
 * factory sets the matching ID and zeroes the other two, copies the owner's user ID, starts the
 * point now with no end, and sets ID to -1.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StatsSessionPathPointModel {

    @SerializedName("id")
    public long ID;

    @SerializedName("beacon_id")
    public long beaconID;

    @SerializedName("wifi_id")
    public long wifiID;

    @SerializedName("user_id")
    public long userID;

    @SerializedName("geofence_id")
    public long geofenceID;

    @SerializedName(value = "start_dtm")
    public Date startDTM;

    @SerializedName(value = "end_dtm")
    public Date endDTM;

    public int proximity;


    public StatsSessionPathPointModel() {

    }

    public static StatsSessionPathPointModel initWithBeaconAndProximity(BeaconModel beacon, int proximity)
    {
        StatsSessionPathPointModel result = new StatsSessionPathPointModel();

        // ID starts at -1, while the unused spot IDs below use 0.
        result.ID = -1;
        result.beaconID = beacon.ID;
        result.wifiID = 0;
        result.geofenceID = 0;
        result.userID = beacon.userID;
        // StatsSessionModel.startWithPathPoint overwrites this with the session's own start time.
        result.startDTM = new Date();
        result.endDTM = null;
        result.proximity = proximity;

        return result;
    }


    public static StatsSessionPathPointModel initWithGeofence(GeofenceModel geofence)
    {
        StatsSessionPathPointModel result = new StatsSessionPathPointModel();

        result.ID = -1;
        result.wifiID = 0;
        result.beaconID = 0;
        result.geofenceID = geofence.ID;
        result.userID = geofence.userID;
        result.startDTM = new Date();
        result.endDTM = null;
        // No proximity is taken for a geofence, so it is 0.
        result.proximity = 0;

        return result;
    }


    public static StatsSessionPathPointModel initWithWifiAndProximity(WifiModel wifi, int proximity)
    {
        StatsSessionPathPointModel result = new StatsSessionPathPointModel();

        result.ID = -1;
        result.wifiID = wifi.ID;
        result.beaconID = 0;
        result.geofenceID = 0;
        result.userID = wifi.userID;
        result.startDTM = new Date();
        result.endDTM = null;
        // Stored as given; the proximity values are not checked here.
        result.proximity = proximity;

        return result;
    }

}
