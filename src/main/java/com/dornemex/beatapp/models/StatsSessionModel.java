/*
 * Holds one statistics session: a start, an end and an ordered path of points. startWithPathPoint
 * opens it from a first point, taking the user from it and giving that point the same start time.
 * closeLastPathPoint stamps the end of the newest point. Each of the three close methods ends the
 * last point, stamps endDTM and hands the session to a different Main method (plain, geofence or
 * Wi-Fi), so the kind of close chosen decides where the session goes.
 */
package com.dornemex.beatapp.models;

import com.dornemex.beatapp.Main;
import com.google.gson.annotations.SerializedName;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Date;

public class StatsSessionModel {

    @SerializedName("id")
    public long ID;

    @SerializedName("device_id")
    public long deviceID;

    @SerializedName("user_id")
    public long userID;

    @SerializedName(value = "start_dtm")
    public Date startDTM = null;

    @SerializedName(value = "end_dtm")
    public Date endDTM = null;

    @SerializedName("path_points")
    public ArrayList<StatsSessionPathPointModel> sessionPath;

    public StatsSessionModel() {

    }

    public static StatsSessionModel startWithPathPoint(StatsSessionPathPointModel pathPoint) {
        StatsSessionModel result = new StatsSessionModel();

        // Taken from Main's shared instance at the moment the session opens.
        result.deviceID = Main.shared().deviceID;
        result.userID = pathPoint.userID;
        result.startDTM = new Date();
        result.endDTM = null;

        // The point and the session share one Date object, so their start times are equal.
        pathPoint.startDTM = result.startDTM;

        result.sessionPath = new ArrayList<StatsSessionPathPointModel>();
        result.sessionPath.add(pathPoint);

        return result;
    }


    /**
     * Differs from closeSession and closeWifiSession only in the Main method that receives the
     * session.
     */
    public void closeGeofenceSession()
    {
        DebugLog.i("Closing session");

        if (sessionPath != null && sessionPath.size() > 0)
        {
            closeLastPathPoint();
        }

        // Stamped after the last point is closed, so it is never earlier than that point's end.
        endDTM = new Date();

        DebugLog.i("Closing date: "+endDTM);

        Main.addGeofenceEndedStatsSession(this);
    }

    public void closeLastPathPoint()
    {
        // A null or empty path is left alone.
        if (sessionPath == null || sessionPath.size() <= 0) return;

        StatsSessionPathPointModel lastPoint = sessionPath.get(sessionPath.size() - 1);

        lastPoint.endDTM = new Date();

        // Writes back the same object, so the list content is unchanged; the end time was already
        // set on lastPoint.
        sessionPath.set(sessionPath.size() - 1,lastPoint);
    }

    public void closeSession()
    {
        DebugLog.i("Closing session");

        if (sessionPath != null && sessionPath.size() > 0)
        {
            closeLastPathPoint();
        }

        endDTM = new Date();

        DebugLog.i("Closing date: "+endDTM);

        Main.addEndedStatsSession(this);
    }


    public void closeWifiSession()
    {
        DebugLog.i("Closing session");

        if (sessionPath != null && sessionPath.size() > 0)
        {
            closeLastPathPoint();
        }

        endDTM = new Date();

        DebugLog.i("Closing date: "+endDTM);

        Main.addWifiEndedStatsSession(this);
    }

}
