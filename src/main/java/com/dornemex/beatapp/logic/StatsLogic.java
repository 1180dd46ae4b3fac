package com.dornemex.beatapp.logic;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.GeofenceModel;
import com.dornemex.beatapp.models.StatsSessionModel;
import com.dornemex.beatapp.models.StatsSessionPathPointModel;
import com.dornemex.beatapp.models.WifiModel;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;

/**
 * Keeps the beacon, geofence and wifi stats sessions in three lists on Main.shared(). Only the
 * last entry of each list is checked for being open (endDTM == null); earlier entries are left as
 * history.
 */
public class StatsLogic {

    // --------------------------------------------------------------------------
    // MARK: Constants
    // --------------------------------------------------------------------------

    protected static final String TAG = "StatsLogic"; // Classname for logging.

    // --------------------------------------------------------------------------
    // MARK: Fields
    // --------------------------------------------------------------------------

    private static StatsLogic instance = null; // Singleton instance.

    // --------------------------------------------------------------------------
    // MARK: Constructors
    // --------------------------------------------------------------------------

    private StatsLogic() {
    }

    // --------------------------------------------------------------------------
    // MARK: Method : addPathPoint
    //
    // @return Boolean
    // --------------------------------------------------------------------------

    public static Boolean addPathPoint(BeaconModel beacon, int proximity) {
        // Returns true when a new session or path point was recorded. Returns false when the
        // device has no positive ID, when the same beacon is seen again, or when the open session
        // has no path points.
        Boolean retVal = false; // The return value;

        // Process current session or start a new one:
        // - If the session does not exist (session == null)
        // - If the session was manually closed.

        if (Main.shared() == null || Main.shared().deviceID == null
                || Main.shared().deviceID <= 0) {
            // Nothing is recorded until Main exists and holds a positive deviceID.
            return false;
        }

        // Make sure main.statsSessions is defined.
        // If it's null, define it!

        if (Main.shared().statsSessions == null) {
            // The list is created on first use so the size() and get() calls below never see null.
            Main.shared().statsSessions = new ArrayList<StatsSessionModel>();
        }

        int statsSessionsCount = Main.shared().statsSessions.size();

        StatsSessionModel session;

        // Continue the latest session if it is still open,
        // otherwise start a new one.

        if (statsSessionsCount > 0
                && Main.shared().statsSessions.get(statsSessionsCount - 1).endDTM == null) {

            // Get the latest session:

            session = Main.shared().statsSessions.get(statsSessionsCount - 1);

            // Validate session:

            if (session == null) {
                return false;
            }

            // Process stats & validate before registration - in 2 cases:
            //
            // - User changed: close the session and start a new one.
            //
            // - Anything else: Same user & current session exists

            if (session.userID != beacon.userID) {
                // On a user change, the open session is closed and a new session is started with
                // this beacon as its first point.
                DebugLog.i("Creating new stats session => user changed");

                // The old session is closed before the new one is appended. The appended session
                // then becomes the last entry and is the one checked as open on the next call.
                session.closeSession();

                StatsSessionModel newSession = StatsSessionModel
                        .startWithPathPoint(StatsSessionPathPointModel
                                .initWithBeaconAndProximity(beacon, proximity));

                // The closed session is written back at its index before the new session is
                // appended, so it stays second to last.
                Main.shared().statsSessions
                        .set(Main.shared().statsSessions.size() - 1, session);
                Main.shared().statsSessions.add(newSession);

                retVal = true;

            } else {

                // If the open session for the same user has no path points, nothing is recorded
                // and no new session is started.
                if (session.sessionPath == null
                        || session.sessionPath.size() == 0) {
                    return false;
                }

                StatsSessionPathPointModel lastPathPoint = session.sessionPath
                        .get(session.sessionPath.size() - 1);

                // A repeated sighting of the same beacon adds nothing, so consecutive points in a
                // path always differ by beacon ID.
                if (lastPathPoint.beaconID == beacon.ID) {
                    DebugLog.i("Beacon same => not registering stats");
                    retVal = false;
                } else {

                    DebugLog.i("Creating new path point => beaconID different");

                    // The current last point is closed before the new point is appended, so this
                    // call acts on the previous beacon's point and not on the new one.
                    session.closeLastPathPoint();

                    StatsSessionPathPointModel newPathPoint = StatsSessionPathPointModel
                            .initWithBeaconAndProximity(beacon, proximity);

                    session.sessionPath.add(newPathPoint);

                    Main.shared().statsSessions.set(
                            Main.shared().statsSessions.size() - 1, session);

                    retVal = true;

                }

            }

        } else {
            // This branch also covers an empty list, so the first call for a device always starts
            // a session.
            DebugLog.i("Creating new stats session => no session or last session closed");

            // Start a new session, and add it to the sessions list.
            //

            session = StatsSessionModel
                    .startWithPathPoint(StatsSessionPathPointModel
                            .initWithBeaconAndProximity(beacon, proximity));

            Main.shared().statsSessions.add(session);

            retVal = true;

        }

        return retVal;

    } // End method: addPathPoint.

    // --------------------------------------------------------------------------
    // MARK: Method : addPathPoint
    //
    // @return Boolean
    // --------------------------------------------------------------------------

    public static Boolean addPathPoint(GeofenceModel geofence) {
        // Same flow as the beacon overload with geofenceStatsSessions. The difference is that a
        // different geofence closes the whole session and starts a new one. Through this method,
        // each geofence session therefore receives only its starting point.
        Boolean retVal = false; // The return value;

        // Process current session or start a new one:
        // - If the session does not exist (session == null)
        // - If the session was manually closed.

        if (Main.shared().deviceID == null || Main.shared().deviceID <= 0) {
            return false;
        }

        // Make sure main.geofenceStatsSessions is defined.
        // If it's null, define it!

        if (Main.shared().geofenceStatsSessions == null) {
            Main.shared().geofenceStatsSessions = new ArrayList<StatsSessionModel>();
        }

        int geofenceStatsSessionsCount = Main.shared().geofenceStatsSessions
                .size();

        StatsSessionModel session;

        // Continue the latest session if it is still open,
        // otherwise start a new one.

        if (geofenceStatsSessionsCount > 0
                && Main.shared().geofenceStatsSessions
                        .get(geofenceStatsSessionsCount - 1).endDTM == null) {

            // Get the latest session:

            session = Main.shared().geofenceStatsSessions
                    .get(geofenceStatsSessionsCount - 1);

            // Validate session:

            if (session == null) {
                return false;
            }

            // Process stats & validate before registration - in 2 cases:
            //
            // - User changed: close the session and start a new one.
            //
            // - Anything else: Same user & current session exists

            if (session.userID != geofence.userID) {
                DebugLog.i("Creating new stats session => user changed");

                session.closeGeofenceSession();

                StatsSessionModel newSession = StatsSessionModel
                        .startWithPathPoint(StatsSessionPathPointModel
                                .initWithGeofence(geofence));

                Main.shared().geofenceStatsSessions.set(
                        Main.shared().geofenceStatsSessions.size() - 1,
                        session);
                Main.shared().geofenceStatsSessions.add(newSession);

                retVal = true;
            } else {

                if (session.sessionPath == null
                        || session.sessionPath.size() == 0) {
                    return false;
                }

                StatsSessionPathPointModel lastPathPoint = session.sessionPath
                        .get(session.sessionPath.size() - 1);

                // A repeated sighting of the same geofence records nothing and returns false.
                if (lastPathPoint.geofenceID == geofence.ID) {
                    DebugLog.i("Geofence same => not registering stats");
                    retVal = false;
                } else {

                    DebugLog.i("Creating new stats session => user changed");

                    // Unlike the beacon and wifi overloads, a change of geofence for the same user
                    // ends the session instead of extending its path.
                    session.closeGeofenceSession();

                    StatsSessionModel newSession = StatsSessionModel
                            .startWithPathPoint(StatsSessionPathPointModel
                                    .initWithGeofence(geofence));

                    Main.shared().geofenceStatsSessions.set(
                            Main.shared().geofenceStatsSessions.size() - 1,
                            session);
                    Main.shared().geofenceStatsSessions.add(newSession);

                    retVal = true;

                }

            }

        } else {
            DebugLog.i("Creating new stats session => no session or last session closed");

            // Start a new session, and add it to the sessions list.
            //

            session = StatsSessionModel
                    .startWithPathPoint(StatsSessionPathPointModel
                            .initWithGeofence(geofence));

            Main.shared().geofenceStatsSessions.add(session);

            retVal = true;

        }

        return retVal;

    } // End method: addPathPoint.

    // --------------------------------------------------------------------------
    // MARK: Method : addPathPoint
    //
    // @return Boolean
    // --------------------------------------------------------------------------

    public static Boolean addPathPoint(WifiModel wifi, int proximity) {
        // Same flow as the beacon overload, but on wifiStatsSessions, keyed by wifi ID, with the
        // wifi's own close call.
        Boolean retVal = false; // The return value;

        // Process current session or start a new one:
        // - If the session does not exist (session == null)
        // - If the session was manually closed.

        if (Main.shared().deviceID == null || Main.shared().deviceID <= 0) {
            return false;
        }

        // Make sure main.wifiStatsSessions is defined.
        // If it's null, define it!

        if (Main.shared().wifiStatsSessions == null) {
            Main.shared().wifiStatsSessions = new ArrayList<StatsSessionModel>();
        }

        int wifiStatsSessionsCount = Main.shared().wifiStatsSessions.size();

        StatsSessionModel session;

        // Continue the latest session if it is still open,
        // otherwise start a new one.

        if (wifiStatsSessionsCount > 0
                && Main.shared().wifiStatsSessions
                        .get(wifiStatsSessionsCount - 1).endDTM == null) {

            // Get the latest session:

            session = Main.shared().wifiStatsSessions
                    .get(wifiStatsSessionsCount - 1);

            // Validate session:

            if (session == null) {
                return false;
            }

            // Process stats & validate before registration - in 2 cases:
            //
            // - User changed: close the session and start a new one.
            //
            // - Anything else: Same user & current session exists

            if (session.userID != wifi.userID) {
                DebugLog.i("Creating new stats session => user changed");

                session.closeWifiSession();

                StatsSessionModel newSession = StatsSessionModel
                        .startWithPathPoint(StatsSessionPathPointModel
                                .initWithWifiAndProximity(wifi, proximity));

                Main.shared().wifiStatsSessions.set(
                        Main.shared().wifiStatsSessions.size() - 1, session);
                Main.shared().wifiStatsSessions.add(newSession);

                retVal = true;
            } else {

                if (session.sessionPath == null
                        || session.sessionPath.size() == 0) {
                    return false;
                }

                StatsSessionPathPointModel lastPathPoint = session.sessionPath
                        .get(session.sessionPath.size() - 1);

                // A repeated sighting of the same wifi adds nothing and returns false.
                if (lastPathPoint.wifiID == wifi.ID) {
                    DebugLog.i("Wifi same => not registering stats");
                    retVal = false;
                } else {

                    DebugLog.i("Creating new path point => wifiID different");

                    // The previous wifi's point is closed before the new point is appended.
                    session.closeLastPathPoint();

                    StatsSessionPathPointModel newPathPoint = StatsSessionPathPointModel
                            .initWithWifiAndProximity(wifi, proximity);

                    session.sessionPath.add(newPathPoint);

                    Main.shared().wifiStatsSessions.set(
                            Main.shared().wifiStatsSessions.size() - 1, session);

                    retVal = true;

                }

            }

        } else {
            DebugLog.i("Creating new stats session => no session or last session closed");

            // Start a new session, and add it to the sessions list.
            //

            session = StatsSessionModel
                    .startWithPathPoint(StatsSessionPathPointModel
                            .initWithWifiAndProximity(wifi, proximity));

            Main.shared().wifiStatsSessions.add(session);

            retVal = true;

        }

        return retVal;

    } // End method: addPathPoint.

    // --------------------------------------------------------------------------
    // MARK: Method : closeLastGeofenceSession
    //
    // --------------------------------------------------------------------------

    public static void closeLastGeofenceSession() {
        // Closes the last entry without checking whether its endDTM is already set. Does nothing
        // when the list is null or empty.
        DebugLog.i("Closing last Geofence session");

        if (Main.shared().geofenceStatsSessions != null
                && Main.shared().geofenceStatsSessions.size() > 0) {
            StatsSessionModel session = Main.shared().geofenceStatsSessions
                    .get(Main.shared().geofenceStatsSessions.size() - 1);

            session.closeGeofenceSession();
        }
    }

    // --------------------------------------------------------------------------
    // MARK: Method : closeLastSession
    //
    // --------------------------------------------------------------------------

    public static void closeLastSession() {
        // Same rule as closeLastGeofenceSession, applied to the beacon sessions list.
        DebugLog.i("Closing last session");

        if (Main.shared().statsSessions != null
                && Main.shared().statsSessions.size() > 0) {
            StatsSessionModel session = Main.shared().statsSessions
                    .get(Main.shared().statsSessions.size() - 1);

            session.closeSession();
        }
    }

    // --------------------------------------------------------------------------
    // MARK: Method : closeLastWifiSession
    //
    // --------------------------------------------------------------------------

    public static void closeLastWifiSession() {
        // Same rule, applied to the wifi sessions list. WifiLogic calls this once per out period.
        DebugLog.i("Closing last WIFI session");

        if (Main.shared().wifiStatsSessions != null
                && Main.shared().wifiStatsSessions.size() > 0) {
            StatsSessionModel session = Main.shared().wifiStatsSessions
                    .get(Main.shared().wifiStatsSessions.size() - 1);

            session.closeWifiSession();
        }
    }

    // --------------------------------------------------------------------------
    // MARK: Method SHARED
    //
    // @return StatsLogic singleton instance
    // --------------------------------------------------------------------------

    public static synchronized StatsLogic shared() {
        // Synchronized so that concurrent first calls create a single instance.
        if (instance == null) {
            instance = new StatsLogic();
        }
        return instance;
    } // End method: shared.
}
