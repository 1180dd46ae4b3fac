/*
 * Finds which configured geofences contain the device's location, using the Google Play services
 * fused location provider, and turns a hit into campaign content. init() builds and connects the
 * API client; once connected, resetRangesMonitoring stops ranging, rebuilds the candidate list
 * from the last known location and restarts ranging, and this repeats whenever the location moves
 * more than 100 m. Ranging is a Timer chain: every 2 s stepGeofences maps each candidate back to a
 * geofence, records it, hands it to ContentLogic and stores the inside/new state that
 * didDetermineState turns into out-of-range handling and stats session closing. The public start
 * and reset methods stop ranging and return when the geofence module is not enabled.
 */
package com.dornemex.beatapp.logic;

import android.location.Location;
import android.os.Bundle;

import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.WLSConfig;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.GeofenceModel;
import com.dornemex.beatapp.models.SpotModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeofencesLogic implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    protected static final String TAG = "GeofencesLogic";
    
    //
    // Shared instance
    //
    private static GeofencesLogic instance = null;
    public static synchronized GeofencesLogic shared() {
        if(instance == null) instance = new GeofencesLogic();
        return instance;
    }
    
    /**
     * Copied from WLSConfig once, when the class loads; didDetermineState compares its
     * consecutive-step counters against them.
     */
    public static int OUT_COUNTER_MAX = WLSConfig.OUT_COUNTER_MAX;
    public static int OLD_COUNTER_MAX = WLSConfig.OLD_COUNTER_MAX;
    
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Metres: the location request reports only moves of at least this distance.
     */
    final protected long GEOFENCES_LOCATION_UPDATES_RANGE = 200;
    /**
     * 2000 ms drives both the location request interval and the gap between ranging steps.
     */
    final protected long GEOFENCES_NORMAL_RANGING_INTERVAL = 2 * 1000;
    final protected long GEOFENCES_OUT_RANGING_INTERVAL = 30 * 1000;
    /**
     * 5 * 60 * 1000 + 30 * 1000 = 330000 ms, five and a half minutes.
     */
    final protected long GEOFENCES_SAFE_MODE_RANGING_INTERVAL = 5 * 60 * 1000 + 30 * 1000;
    
    public Boolean isRangingGeofences = false;
    public Boolean isBatterySafeMode = false;
    public Boolean isOutMode = false;
    
    private Timer _geofencesTimer = null;
    
    /**
     * Consecutive steps with no geofence hit; any hit resets it to 0.
     */
    private int __out_counter = 0;
    private int __old_counter = 0;
    /**
     * Written by setState on each ranging step and read by didDetermineState; starting true means
     * nothing counts as outside before the first step.
     */
    private Boolean __state_inside = true;
    private Boolean __state_is_new = true;
    /**
     * Keeps the last geofence stats session from being closed more than once in one out period.
     */
    private Boolean __lastStatsSessionClosed = false;
    
    /**
     * Centres of geofences that contained the location at the last rebuild, sorted by
     * sortRangesByDistance.
     */
    private List<Location> __rangedGeofences = new ArrayList<Location>();
    
    private GeofencesLogic() {
    }
    
    private void addRangedGeofence(Location r) {
        if(__rangedGeofences == null) __rangedGeofences = new ArrayList<Location>();
        
        __rangedGeofences.add(r);
    }
    
    /**
     * Returns the first geofence in Main's list whose circle contains l, or null when there is no
     * list or no match; with overlapping fences this can be an earlier fence than the one whose
     * centre l is.
     */
    private GeofenceModel _getGeofence(Location l){
        GeofenceModel returnGeofence = null;
        if(Main.shared().dbGeofences == null) return returnGeofence;
        
        for (GeofenceModel geofence : Main.shared().dbGeofences) {
            // Empty provider name: the Location serves only as a point for distanceTo.
            Location t = new Location("");
            t.setLatitude(geofence.latitude);
            t.setLongitude(geofence.longitude);
            
            if (t.distanceTo(l) <= geofence.radius) {
                returnGeofence = geofence;
                break;
            }
        }
        return  returnGeofence;
    }
    
    //
    // Start/stop ranging
    //
	private void startRangingTimer() {
		// create timer if necessary
        if(_geofencesTimer == null) {
            // Created only when no timer exists, so repeated starts do not stack chains.
            _geofencesTimer = new Timer();
            geofencesTimerSchedule();
        }
	}
    
    /**
     * Schedules a single task 2 s out; stepGeofences calls back here after its work, so the chain
     * repeats until stopRangingGeofences cancels and nulls the timer, after which the null check
     * ends it.
     */
    private synchronized void geofencesTimerSchedule() {
        if(_geofencesTimer != null) {
            TimerTask normalTask = new TimerTask() {
                @Override
                public void run() {
                    stepGeofences();
                }
            };
            this._geofencesTimer.schedule(normalTask, GEOFENCES_NORMAL_RANGING_INTERVAL);
        }
        
    }
    
    final void stepGeofences() {
        DebugLog.i("Step geofences");
        
        didRangeGeofences();
        
        geofencesTimerSchedule();
    }
    
    public void stopRangingGeofences() {
        if(isRangingGeofences) {
            DebugLog.i("Stop ranging geofences");
            
            // Location updates stop first, then the state is set to outside and not new.
            stopUpdatingLocation();
            
            setState(false, false);
            isRangingGeofences = false;
            
            synchronized (this) {
                // Synchronized on the same monitor as geofencesTimerSchedule, so a step cannot
                // schedule on the timer while it is being cancelled and nulled.
                _geofencesTimer.cancel();
                _geofencesTimer = null;
            }
            
            // Candidates are dropped; resetRangesMonitoring rebuilds them after this call.
            __rangedGeofences = new ArrayList<Location>();
        }
    }
    
    public void startRangingGeofences() {
        if (!Main.hasModule(Main.BAP_MODULE_GEOFENCE)) {
            stopRangingGeofences();
            return;
        }
        
        // Guarded by isRangingGeofences, so calls while already ranging do nothing.
        if(!isRangingGeofences) {
            DebugLog.i("Start ranging geofences");
            
            startUpdatingLocation();
            startRangingTimer();
            
            isRangingGeofences = true;
        }
    }
    
    //
    // delegates
    //
    public void didDetermineState() {
        DebugLog.d("DidDetermineState: inside: " + __state_inside + " new: " + __state_is_new);
        
        Main.shared().newGeofencesRanged = __state_is_new;
        
        Boolean outRangeRunned = false;
        Boolean outRangeRunnedInPrevious = false;
        
        // Example with OUT_COUNTER_MAX at 3: the fourth consecutive outside step is the first to
        // call outsideHandler, mark Main as out of geofence range and close the last stats
        // session; later outside steps repeat the handler but not the close, and steps one to
        // three reset the close flag so a new out period can close again.
        if(__state_inside == false) {
            __out_counter++;
            
            DebugLog.i("geofences_out_counter " + __out_counter);
            
            if(__out_counter > OUT_COUNTER_MAX) {
                outRangeRunned = true;
                FlowLogic.shared().outsideHandler();
                
                Main.shared().inGeofencesRange = __state_inside;
                
                if(__out_counter >= OUT_COUNTER_MAX + 1) {
                    if(!__lastStatsSessionClosed) {
                        StatsLogic.closeLastGeofenceSession();
                        __lastStatsSessionClosed = true;
                    }
                }
            } else {
                __lastStatsSessionClosed = false;
            }
        } else {
            // A hit ends the out period at once and marks Main as in range.
            __out_counter = 0;
            outRangeRunnedInPrevious = false;
            Main.shared().inGeofencesRange = __state_inside;
        }
        
        if(__state_is_new == false) {
            // Consecutive steps without a newly ranged geofence are counted the same way; a new
            // one resets the count.
            __old_counter++;
            
            if (__old_counter > OLD_COUNTER_MAX) {
                outRangeRunned = true;
            }
        } else {
            __old_counter = 0;
            outRangeRunnedInPrevious = false;
        }
    }
    
    /**
     * Returns a sorted copy and leaves l unchanged; the comparator returns 1 when lhs is nearer,
     * so the nearest ends last: centres 50 m, 300 m and 120 m away come out as 300, 120, 50.
     * Main's current location must be non-null.
     */
    public ArrayList<Location> sortRangesByDistance(List<Location> l) {
        ArrayList<Location> sorted = new ArrayList<Location>(l);
        Collections.sort(sorted, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                float distanceLhs = Main.shared().currentLocation.distanceTo(lhs);
                float distanceRhs = Main.shared().currentLocation.distanceTo(rhs);
                return distanceLhs < distanceRhs ? 1 : (distanceLhs > distanceRhs ? -1 : 0);
            }
        });
        
        return sorted;
    }
    
    public Boolean geofenceRanged(GeofenceModel fence) {
        
        CurrentProcessModel actionModel = ContentLogic.shared().getProcessForCampaignWithSpot(new SpotModel(fence), false);
        
        // No matching campaign process or content: false, with nothing recorded.
        if (actionModel == null || actionModel.content == null){
            DebugLog.i("NULL CONTENT");
            
            return false;
        }
        
        DebugLog.i("Determined content: " + actionModel.content.contentLang().pushText);
        // Marks the content as geofence-triggered and clears the beacon trigger values before it
        // is added to the contents list.
        actionModel.content.triggerTCPPV = 0.0;
        actionModel.content.triggerProximity = 0;
        actionModel.content.isBeaconTriggered = false;
        actionModel.content.isGeofenceTriggered = true;
        
        ContentsListLogic.addItemWithContent(actionModel.content,false);
        
        StatsLogic.addPathPoint(fence);
        
        // With protected content the hit is recorded but nothing is shown; true is still returned.
        if (ContentLogic.shared().isContentProtected()) return true;
        
        // Shown only on a content screen outside background mode; once content was found, true is
        // returned either way.
        if(FlowLogic.shouldRangeSpots()) {
            FlowLogic.shared().showUserContent(actionModel);
        }
        
        return true;
    }
    
    public void didRangeGeofences() {
        
        try {
            // If location is unavailable ranging stops, which empties the candidate list when
            // ranging was active; a NullPointerException from this check is swallowed so the step
            // still runs.
            if (!LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient).isLocationAvailable()){
                stopRangingGeofences();
            }
            
        } catch (NullPointerException e) {
        }
        
        DebugLog.i("did range geofences: " + __rangedGeofences.size());
        
        Boolean success = false;
        Boolean new_ranged_geofence = false;
        Boolean outRangeRunnedInPrevious = false;
        
        // Candidates that no longer map to a geofence are skipped; in foreground the loop ends at
        // the first fence that produced content, in background every candidate is processed.
        for (Location l : __rangedGeofences)
        {
            GeofenceModel fence = _getGeofence(l);
            if (fence == null) continue;
            success = true;
            
            // Stays true once any fence in this step was newly added to Main's ranged list.
            if (Main.addRangedGeofence(fence.ID)) new_ranged_geofence = true;
            
            setState(success, new_ranged_geofence);
            
            Boolean flowOut = geofenceRanged(fence);
            
            if (!Main.isBackgroundModeAll() && flowOut) break;
        }
        
        // Final state: inside if any candidate mapped to a fence, new if any was newly ranged;
        // with no candidates both are false.
        setState(success, new_ranged_geofence);
    }
    
    public void setState(Boolean isInside, Boolean isNew) {
        __state_inside = isInside;
        __state_is_new = isNew;
    }
    
    public void init() {
        googleApiClient = new GoogleApiClient.Builder(App.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        
        if (googleApiClient != null) googleApiClient.connect();
        
        // Updates every 2 s at balanced power, reported only after moves of at least 200 m.
        locationRequest = new LocationRequest()
                .setInterval(GEOFENCES_NORMAL_RANGING_INTERVAL)
                .setFastestInterval(GEOFENCES_NORMAL_RANGING_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setSmallestDisplacement(GEOFENCES_LOCATION_UPDATES_RANGE);
    }
    
    public void startUpdatingLocation() {
        
        if (!Main.hasModule(Main.BAP_MODULE_GEOFENCE)) {
            stopRangingGeofences();
            return;
        }
        
        // Does nothing until the client is connected; onConnected calls this again.
        if (googleApiClient != null && googleApiClient.isConnected()) LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }
    
    public void stopUpdatingLocation() {
        
        if (googleApiClient != null && googleApiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }
    
    public void resetRangesMonitoring() {
        
        if (!Main.hasModule(Main.BAP_MODULE_GEOFENCE)) {
            stopRangingGeofences();
            return;
        }
        
        // Connection is asynchronous, so the rebuild below may find no connected client and leave
        // the list empty until onConnected repeats this reset.
        if(googleApiClient == null) {
            init();
        } else if (!googleApiClient.isConnected()){
            googleApiClient.connect();
        }
        
        DebugLog.i("startranging resetRangingGeofences : " + Main.shared().currentLocation);
        
        // Stop, rebuild, start: stopping first clears the timer and the flag so
        // startRangingGeofences is not skipped by its isRangingGeofences guard.
        stopRangingGeofences();
        
        initRegionsForGeofences();
        
        startRangingGeofences();
    }
    
    public void initRegionsForGeofences() {
        
        if (!Main.hasModule(Main.BAP_MODULE_GEOFENCE)) {
            stopRangingGeofences();
            return;
        }
        List<Location> regions = new ArrayList<Location>();
        // Cleared before the connection check, so any early return leaves no candidates.
        __rangedGeofences = new ArrayList<Location>();
        
        // connect() is asynchronous; onConnected() rebuilds the candidates once the client is ready.
        if (googleApiClient == null || !googleApiClient.isConnected()) return;
        // The last known location may be null; then no candidates are built.
        Main.shared().currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (Main.shared().currentLocation == null){
            return;
        }
        if (Main.shared().dbGeofences == null) return;
        
		int i = 0;
        for (GeofenceModel geofence : Main.shared().dbGeofences) {
            Location l = new Location("");
            l.setLongitude(geofence.longitude);
            l.setLatitude(geofence.latitude);
            
            regions.add(l);
            
            // A geofence is a candidate when the current location lies within its radius in
            // metres; its centre, not the device location, is stored.
            if (Main.shared().currentLocation.distanceTo(l) <= geofence.radius) {
                addRangedGeofence(l);
            }
            
            i++;
        }
        
        // Sorted farthest first, as sortRangesByDistance orders them.
        if (__rangedGeofences != null) __rangedGeofences = sortRangesByDistance(__rangedGeofences);
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        // Stored before resetRangesMonitoring, which reads the last location again inside
        // initRegionsForGeofences.
        Main.shared().currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        startUpdatingLocation();
        resetRangesMonitoring();
        
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        
        DebugLog.i("GoogleAPI Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects on suspension; onConnected then rebuilds the ranging.
        if (googleApiClient != null) googleApiClient.connect();
    }
    
    @Override
    public void onLocationChanged(Location location) {
        
        // no last known location yet: take the first update
        if (Main.shared().currentLocation == null || location.distanceTo(Main.shared().currentLocation) > 100.0F) {
            // Smaller moves leave currentLocation unchanged, so distance is measured from the last
            // reset point: two moves of 60 m in one direction trigger a reset on the second, at
            // 120 m.
            Main.shared().currentLocation = location;
            DebugLog.i("startranging location change resetRangingGeofences : " + Main.shared().currentLocation);
            resetRangesMonitoring();
        }
    }
}
