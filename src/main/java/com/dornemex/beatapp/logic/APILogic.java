/*
 * Sends the app's requests to the backend through the shared APIClient service and writes each
 * parsed result into state held by the Main singleton. Every method except staggedFile returns at
 * once in offline mode; most build their parameters on APIClient's base map and send an
 * asynchronous Retrofit call. Success callbacks parse JSON with the client's Gson, replace a Main
 * array or field, persist it through a Main.saveOffline call, and may then start beacon, wifi or
 * geofence ranging or show content via FlowLogic and ContentLogic. Failures are mostly only
 * logged; staggedFile and userBeacons also update their callers' state.
 */
package com.dornemex.beatapp.logic;

import android.provider.Settings;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.App;
import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.interfaces.StaggedFileDelegate;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.GeofenceModel;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.SpotModel;
import com.dornemex.beatapp.models.StatsSessionModel;
import com.dornemex.beatapp.models.UserModel;
import com.dornemex.beatapp.models.WifiModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton reached only through shared(); the private constructor keeps callers on the one lazily
 * created instance.
 */
public class APILogic {
    private static final String TAG = "APILogic";
    private static APILogic instance = null;

    /**
     * Parses with whatever Gson APIClient.shared().gson() returns, so models here are read with
     * the client's settings.
     */
    final Gson getGson() {
        return APIClient.shared().gson();
    }

    private APILogic() {
    }

    /**
     * Synchronized so two threads reaching the first call together cannot each create an instance.
     */
    public static synchronized APILogic shared() {
        if (instance == null) {
            instance = new APILogic();
        }
        return instance;
    }

    /**
     * Asks the server to add points and then updates the locally held loyalty item. The spot must
     * be non-null because its ID and type are read, and forceAdd must be non-null because it is
     * unboxed when the parameter is built.
     */
    public void addLoyaltyPoints(final LoyaltyModel loyalty, final SpotModel spot, int addPoints, Boolean forceAdd) {
        if (Main.shared().isOfflineMode) {
            return;
        }

        // A null loyalty sends nothing, so no cached item changes.
        if (loyalty == null) {
            return;
        }

        Map<String, String> params = APIClient.shared().getBaseMap();
        params.put("device_id", String.valueOf(Main.shared().deviceID));
        params.put("loyalty_id", String.valueOf(loyalty.ID));
        params.put("add_points", String.valueOf(addPoints));
        params.put("spot_id", String.valueOf(spot.ID));
        params.put("spot_type", String.valueOf(spot.type));
        // The flag is sent as "1" or "0".
        params.put("force_add", forceAdd ? "1" : "0");

        APIClient.shared().service().addLoyaltyPoints(params, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject object, Response response) {
                DebugLog.i("LOG: ADD LOYALTY POINTS SUCCESS: " + object.toString());

                // A response lacking either key is ignored, and the cached loyalty item keeps its
                // old values.
                if (object.get("points") == null || object.get("points_added") == null) {
                    return;
                }

                // A JSON null for points is stored as 0 rather than failing.
                int points = 0;

                if (!object.get("points").isJsonNull()) {
                    points = object.get("points").getAsInt();
                }

                // Prefers the item Main already holds with the same ID, so the update lands on the
                // shared object; the passed-in loyalty is the fallback when Main has none.
                LoyaltyModel currentLoyalty = Main.getLoyaltyPointsItemWithID(loyalty.ID);

                if (currentLoyalty == null) {
                    currentLoyalty = loyalty;
                }

                // An old points value of -1 overrides the response flags: points_added becomes
                // true and can_add_points false. Example: old -1, response points 5 and
                // points_added 0 gives points 5, points_added true, can_add_points false.
                // Otherwise both flags are true only when the response value is 1.
                int oldPoints = currentLoyalty.points;
                currentLoyalty.points = points;
                currentLoyalty.points_added = oldPoints == -1 ? true : object.get("points_added").getAsInt() == 1;
                currentLoyalty.can_add_points = oldPoints == -1 ? false : object.get("can_add_points").getAsInt() == 1;

                // The updated item and spot go to ContentLogic before Main.addLoyaltyPointsItem
                // stores the item.
                ContentLogic.shared().isLoyaltyDeal(currentLoyalty, spot);
                Main.addLoyaltyPointsItem(currentLoyalty);

                // Content is rebuilt only when the screen shows this loyalty. That means a content
                // screen whose process spot has the same ID, or the preview screen whose process
                // loyalty has the same ID. Any other screen keeps what it shows.
                if (Main.shared().currentProcess != null && ((FlowLogic.shared().isContentScreen() && Main.shared().currentProcess.spot != null && Main.shared().currentProcess.spot.ID == spot.ID) || (FlowLogic.shared().current_screen == FlowLogic.CURRENT_SCREEN_PREVIEW && Main.shared().currentProcess.loyalty != null && Main.shared().currentProcess.loyalty.ID == currentLoyalty.ID))) {

                    DebugLog.i("LOG: should get new process");
                    // Builds a fresh process for the spot and shows it, passing the new
                    // points_added flag.
                    CurrentProcessModel process = ContentLogic.shared().getProcessForCampaignWithSpot(spot, false, false);
                    FlowLogic.shared().showUserContent(process, currentLoyalty.points_added);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("ADD LOYALTY POINTS FAILURE: (" + error.getUrl() + ")" + error.getMessage());
            }
        });
    }

    /**
     * Downloads the full beacon list, replaces Main.dbBeacons, checks versions and then starts
     * beacon ranging.
     */
    public void beacons() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        Map<String, String> params = APIClient.shared().getBaseMap();

        APIClient.shared().service().beacons(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                JsonArray beaconsObjects = rsp.get("beacons").getAsJsonArray();
                List<BeaconModel> dbBeaconsArray = new ArrayList<>();

                for (JsonElement el : beaconsObjects) {
                    BeaconModel beacon = getGson().fromJson(el, BeaconModel.class);
                    dbBeaconsArray.add(beacon);
                }

                // A new exactly sized array replaces the old one, so beacons from earlier
                // downloads are never kept.
                Main.shared().dbBeacons = new BeaconModel[dbBeaconsArray.size()];
                dbBeaconsArray.toArray(Main.shared().dbBeacons);

                DebugLog.i("BEACONS SUCCESS: " + Main.shared().dbBeacons.length);

                rsp.get("app_version").getAsString();
                // The build and API version strings from this response go to
                // FlowLogic.checkVersions.
                String app_build_str = rsp.get("app_build").getAsString();
                String api_version_str = rsp.get("api_version").getAsString();

                FlowLogic.shared().checkVersions(api_version_str, app_build_str);

                // Saved before the BLE check, so the list is persisted even on devices where
                // ranging is skipped.
                Main.saveOfflineBeacons();

                if (!Main.shared().isBLESupported()) { return; }
                // Regions are built from the new list before ranging starts.
                BeaconsLogic.shared().initRegionsForBeacons();
                BeaconsLogic.shared().startRangingBeacons();
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("BEACONS FAILURE: " + error.getMessage());
            }
        });
    }

    /**
     * Downloads the geofence list, replaces Main.dbGeofences and saves it.
     */
    public void geofences() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        Map<String, String> params = APIClient.shared().getBaseMap();

        APIClient.shared().service().geofences(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                JsonArray geofencesObjects = rsp.get("geofences").getAsJsonArray();
                List<GeofenceModel> dbGeofencesArray = new ArrayList<>();

                for (JsonElement el : geofencesObjects) {
                    GeofenceModel geofence = getGson().fromJson(el, GeofenceModel.class);
                    dbGeofencesArray.add(geofence);
                }

                Main.shared().dbGeofences = new GeofenceModel[dbGeofencesArray.size()];
                dbGeofencesArray.toArray(Main.shared().dbGeofences);

                DebugLog.i("GEOFENCES SUCCESS: " + Main.shared().dbGeofences.length);

                Main.saveOfflineGeofences();

                // In bootstrap mode the list is stored and saved but monitoring is not reset.
                if (!Main.shared().isBootstrapMode) {
                    GeofencesLogic.shared().resetRangesMonitoring();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("GEOFENCES FAILURE: " + error.getMessage());
            }
        });
    }

    /**
     * Requests one campaign by ID; the response goes to getCampaignSuccess, which is public and
     * takes the raw JSON.
     */
    public void getCampaign(long campaignID) {
        if (Main.shared().isOfflineMode) {
            return;
        }

        Map<String, String> params = APIClient.shared().getBaseMap();
        params.put("campaign_id", String.valueOf(campaignID));

        DebugLog.i("Get campaign with ID");

        APIClient.shared().service().getCampaign(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                getCampaignSuccess(rsp);
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("GET CAMPAIGN FAILURE: (" + error.getUrl() + ")" + error.getMessage());
            }
        });
    }

    /**
     * Turns a campaign response into a process for its spot and adds that content to the contents
     * list.
     */
    public void getCampaignSuccess(final JsonObject rsp) {
        DebugLog.i("GET CAMPAIGN SUCCESS: " + rsp.toString());

        String spotType = null;
        if (rsp.get("spot_type") != null) {
            spotType = rsp.get("spot_type").getAsString();
        }

        // A missing or empty spot_type ends handling with no process and no content added.
        if (spotType == null || spotType.isEmpty()) {
            return;
        }

        JsonObject spotObject = rsp.get("spot").getAsJsonObject();
        CurrentProcessModel process = null;

        // spot_type picks the model class, compared without case: "beacon", "wifi" or "geofence".
        // Any other value leaves process null, so nothing is added or shown.
        if (spotObject != null) {
            if (spotType.equalsIgnoreCase("beacon")) {
                BeaconModel beacon_model = getGson().fromJson(spotObject, BeaconModel.class);

                // Each branch wraps its model in a SpotModel and uses the two-argument overload
                // with true, unlike the three-argument call in addLoyaltyPoints.
                process = ContentLogic.shared().getProcessForCampaignWithSpot(
                        new SpotModel(beacon_model), true);

            } else if (spotType.equalsIgnoreCase("wifi")) {
                WifiModel wifi_model = getGson().fromJson(spotObject, WifiModel.class);

                process = ContentLogic.shared().getProcessForCampaignWithSpot(
                        new SpotModel(wifi_model), true);

            } else if (spotType.equalsIgnoreCase("geofence")) {
                GeofenceModel geofence_model = getGson().fromJson(spotObject, GeofenceModel.class);

                process = ContentLogic.shared().getProcessForCampaignWithSpot(
                        new SpotModel(geofence_model), true);
            }
        }

        // The content is always added to the list once a process exists, but shown at once only
        // while FlowLogic.isContentSwitching is set.
        if (process != null) {
            ContentsListLogic.addItemWithContent(process.content, true);
            if (FlowLogic.shared().isContentSwitching) FlowLogic.shared().showUserContent(process, true);
        }
    }

    /**
     * Registers this device with its hardware details and profile data; the server's reply sets
     * the device ID, the module list and the notification block time.
     */
    public void registerDevice() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        String android_id = Settings.Secure.getString(App.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Map<String, String> params = APIClient.shared().getBaseMap();

        // Defaults sent when there is no current profile: gender 0, birth year 0, and empty
        // register data and email.
        int gender = 0;
        int birth_year = 0;
        String register_data = "";
        String email = "";

        if (Main.shared().currentProfile != null) {
            gender = Main.shared().currentProfile.gender;

            if (Main.shared().currentProfile.birthDate != null) {
                birth_year = Base.getYear(Main.shared().currentProfile.birthDate);
            }

            // Name, surname and email are sent only when the register module is enabled.
            if (Main.hasModule(Main.BAP_MODULE_REGISTER)) {
                if (Main.shared().currentProfile.name != null && Main.shared().currentProfile.surname != null) {
                    // register_data becomes a JSON object string holding name and surname, and
                    // only when both are non-null. HashMap gives no fixed key order.
                    Map<String, String> registerDataParams = new HashMap<>();
                    registerDataParams.put("name", Main.shared().currentProfile.name);
                    registerDataParams.put("surname", Main.shared().currentProfile.surname);

                    register_data = getGson().toJson(registerDataParams);
                }

                if (Main.shared().currentProfile.email != null) {
                    email = Main.shared().currentProfile.email;
                }
            }
        }

        if (email == null) {
            email = "";
        }

        if (register_data == null) {
            register_data = "";
        }

        DebugLog.d("SelectedCategories: " + Main.shared().selectedCategories);
        // Joins category IDs with ";". For example [3, 7, 12] becomes "3;7;12", and a null or
        // empty list sends "".
        String categories = "";
        if (Main.shared().selectedCategories != null) {
            for (Integer category : Main.shared().selectedCategories) {
                categories += (categories.length() > 0 ? ";" : "") + category;
            }
        }

        // This writes Main.pushToken itself, not just the parameter. Without the push module, or
        // with a null token, the stored token becomes "".
        if (!Main.hasModule(Main.BAP_MODULE_PUSH) || Main.shared().pushToken == null) {
            Main.shared().pushToken = "";
        }

        params.put("device[push_token]", Main.shared().pushToken);
        // The Android ID is sent in upper case as the device UUID.
        params.put("device[uuid]", android_id.toUpperCase());
        params.put("device[device_name]", android.os.Build.MODEL);
        params.put("device[os_name]", "Android");
        params.put("device[os_version]", android.os.Build.VERSION.RELEASE);
        // The language code comes from the default locale and is lower-cased.
        params.put("device[lang]", Locale.getDefault().getLanguage().toLowerCase());
        params.put("profile[gender]", Integer.toString(gender));
        params.put("profile[birth_year]", Integer.toString(birth_year));
        params.put("profile[register_data]", register_data);
        params.put("profile[email]", email);
        params.put("profile[categories]", categories);

        DebugLog.i("REGISTER DEVICE: " + params);

        APIClient.shared().service().registerDevice(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                DebugLog.i("REGISTER DEVICE SUCCESS: " + rsp.toString());

                // The returned device_id is stored in Main, and addLoyaltyPoints later sends it as
                // device_id.
                Main.shared().deviceID = rsp.get("device_id").getAsLong();

                // The semicolon-separated module string replaces Main.modules as a fixed-size
                // list.
                String modulesStr = rsp.get("modules").getAsString();

                if (modulesStr != null) {
                    Main.shared().modules = Arrays.asList(modulesStr.split(";"));
                }

                DebugLog.i("Modules: " + Main.shared().modules);

                // wls_settings is optional. When the key is missing, get returns null and
                // getAsJsonObject throws a NullPointerException, which is caught.
                // NOTIFICATION_BLOCK_TIME then keeps its previous value.
                try {
                    JsonObject wlsSettings = rsp.get("wls_settings").getAsJsonObject();

                    if (wlsSettings != null) {
                        if (wlsSettings.get("notification_block_time") != null) {
                            Main.shared().NOTIFICATION_BLOCK_TIME = wlsSettings.get("notification_block_time").getAsInt();
                        }
                    }
                } catch (NullPointerException e) {
                }

                // The device ID and modules are persisted; the notification block time is not
                // saved here.
                Main.saveOfflineDevice();
                Main.saveOfflineModules();
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("REGISTER DEVICE FAILURE: " + error.getMessage());
            }
        });
    }

    /**
     * Uploads three session queues separately: endedStatsSessions, wifiEndedStatsSessions and
     * geofenceEndedStatsSessions. Each non-empty queue is sent as a JSON array under sessions_json
     * in its own request.
     */
    public void saveStats() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        if (Main.shared().endedStatsSessions != null && Main.shared().endedStatsSessions.size() > 0) {
            StatsSessionModel[] endedSessionsArray = new StatsSessionModel[Main.shared().endedStatsSessions.size()];
            Main.shared().endedStatsSessions.toArray(endedSessionsArray);

            String endedSessionsJSONString = getGson().toJson(endedSessionsArray);
            Map<String, String> params = APIClient.shared().getBaseMap();
            params.put("sessions_json", endedSessionsJSONString);

            DebugLog.i("SAVING STATS SESSIONS: " + endedSessionsJSONString);

            APIClient.shared().service().saveStats(params, new Callback<JsonObject>() {
                @Override
                public void success(final JsonObject rsp, Response response) {
                    DebugLog.i("SAVE STATS SUCCESS: " + rsp.toString());

                    // The queue is cleared and persisted only on success, with 1, 2 or 3 naming
                    // the queue. On failure the sessions stay queued for the next call.
                    Main.shared().endedStatsSessions = new ArrayList<>();
                    Main.saveOfflineEndedStatsSessions(1);
                }

                @Override
                public void failure(RetrofitError error) {
                    DebugLog.i("SAVE STATS FAILURE: (" + error.getUrl() + ")" + error.getMessage());
                }
            });
        }

        // Same upload for the wifi queue; it runs without waiting for the first request.
        if (Main.shared().wifiEndedStatsSessions != null && Main.shared().wifiEndedStatsSessions.size() > 0) {
            StatsSessionModel[] endedSessionsArray = new StatsSessionModel[Main.shared().wifiEndedStatsSessions.size()];
            Main.shared().wifiEndedStatsSessions.toArray(endedSessionsArray);

            String endedSessionsJSONString = getGson().toJson(endedSessionsArray);
            Map<String, String> params = APIClient.shared().getBaseMap();
            params.put("sessions_json", endedSessionsJSONString);

            DebugLog.i("SAVING STATS SESSIONS: " + endedSessionsJSONString);

            APIClient.shared().service().saveStats(params, new Callback<JsonObject>() {
                @Override
                public void success(final JsonObject rsp, Response response) {
                    DebugLog.i("SAVE STATS SUCCESS: " + rsp.toString());

                    Main.shared().wifiEndedStatsSessions = new ArrayList<>();
                    Main.saveOfflineEndedStatsSessions(2);
                }

                @Override
                public void failure(RetrofitError error) {
                    DebugLog.i("SAVE STATS FAILURE: (" + error.getUrl() + ")" + error.getMessage());
                }
            });
        }

        // Same upload for the geofence queue, cleared with code 3 on success.
        if (Main.shared().geofenceEndedStatsSessions != null && Main.shared().geofenceEndedStatsSessions.size() > 0) {
            StatsSessionModel[] endedSessionsArray = new StatsSessionModel[Main.shared().geofenceEndedStatsSessions.size()];
            Main.shared().geofenceEndedStatsSessions.toArray(endedSessionsArray);

            String endedSessionsJSONString = getGson().toJson(endedSessionsArray);
            Map<String, String> params = APIClient.shared().getBaseMap();
            params.put("sessions_json", endedSessionsJSONString);

            DebugLog.i("SAVING STATS SESSIONS: " + endedSessionsJSONString);

            APIClient.shared().service().saveStats(params, new Callback<JsonObject>() {
                @Override
                public void success(final JsonObject rsp, Response response) {
                    DebugLog.i("SAVE STATS SUCCESS: " + rsp.toString());

                    Main.shared().geofenceEndedStatsSessions = new ArrayList<>();
                    Main.saveOfflineEndedStatsSessions(3);
                }

                @Override
                public void failure(RetrofitError error) {
                    DebugLog.i("SAVE STATS FAILURE: (" + error.getUrl() + ")" + error.getMessage());
                }
            });
        }
    }

    /**
     * Delivers a file for the tag: a cached high-quality copy if one exists, otherwise starts
     * downloads of both versions. Both URLs must be non-null because both are hashed and lq_url is
     * compared with "".
     */
    public void staggedFile(final String tag, final String hq_url, final String lq_url, final StaggedFileDelegate delegate) {
        DebugLog.i("Loading staggedFile: " + hq_url);

        // Cached files are stored under the MD5 hex of their URL
        String hq_hash = new String(Hex.encodeHex(DigestUtils.md5(hq_url)));
        String lq_hash = new String(Hex.encodeHex(DigestUtils.md5(lq_url)));

        final File imageLocalFile = App.getLocalStorageFile(hq_hash);
        final File imageLocalFileLQ = App.getLocalStorageFile(lq_hash);

        // A cached high-quality file gives one hqSuccess callback with no network request, and the
        // low-quality version is never fetched.
        if (imageLocalFile != null && imageLocalFile.exists()) {
            DebugLog.i("File from local storage");

            if (delegate != null) {
                delegate.StaggedFile_hqSuccess(tag, imageLocalFile);
            }

        } else {
            DebugLog.i("File from URL: " + hq_url + " (" + lq_url + ")");

            // An empty lq_url skips the low-quality download; only the high-quality request is
            // sent.
            if (!lq_url.equals("")) {
                // The low- and high-quality requests run in parallel, so lqSuccess may arrive
                // after hqSuccess.
                APIClient.shared().service().getFile(lq_url, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        DebugLog.i("download lq file success");

                        try {
                            byte[] bytes = Base.getBytesFromStream(response.getBody().in());

                            // An empty body is not written, yet the delegate still receives the
                            // file object, which may not exist on disk.
                            if (bytes != null && bytes.length > 0) {
                                Base.saveBytesToFile(bytes, imageLocalFileLQ.getAbsolutePath());
                            }

                            if (delegate != null) {
                                delegate.StaggedFile_lqSuccess(tag, imageLocalFileLQ);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed low-quality download is only logged; the delegate hears nothing for
                    // it.
                    @Override
                    public void failure(final RetrofitError error) {
                        DebugLog.i("Failure getting url file " + error.getMessage() + " (url: " + error.getUrl() + ")");
                    }
                });
            }

            APIClient.shared().service().getFile(hq_url, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    DebugLog.i("download HQ file success");

                    try {
                        byte[] bytes = Base.getBytesFromStream(response.getBody().in());

                        if (bytes != null && bytes.length > 0) {
                            Base.saveBytesToFile(bytes, imageLocalFile.getAbsolutePath());
                        }

                        // On success the delegate gets the high-quality file, now cached under its
                        // hash for the next call.
                        if (delegate != null) {
                            delegate.StaggedFile_hqSuccess(tag, imageLocalFile);
                        }
                    } catch (IOException e) {
                        // A read or write error still ends with hqSuccess, but with a null file,
                        // so the delegate learns the request ended.
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.StaggedFile_hqSuccess(tag, null);
                        }
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    DebugLog.i("Failure getting url file " + error.getMessage() + " (url: " + error.getUrl() + ")");

                    if (delegate != null) {
                        // A network failure also ends with hqSuccess and a null file.
                        delegate.StaggedFile_hqSuccess(tag, null);
                    }
                }
            });
        }
    }

    /**
     * Downloads the beacons of one user into Main.dbUserBeacons. This list is not saved offline.
     */
    public void userBeacons(Long userID) {
        if (Main.shared().isOfflineMode) {
            return;
        }

        // downloadingBeaconsUserID holds the user ID while the request is pending and is cleared
        // on both success and failure.
        Main.shared().downloadingBeaconsUserID = userID;

        // The body holds only user[id], with no base map entries.
        Map<String, Long> params = new HashMap<>();
        params.put("user[id]", userID);

        APIClient.shared().service().userBeacons(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                DebugLog.i("USER BEACONS SUCCESS: " + rsp.toString());

                JsonArray beaconsObjects = rsp.get("beacons").getAsJsonArray();
                List<BeaconModel> dbBeaconsArray = new ArrayList<>();

                for (JsonElement el : beaconsObjects) {
                    BeaconModel beacon = getGson().fromJson(el, BeaconModel.class);
                    dbBeaconsArray.add(beacon);
                }

                Main.shared().dbUserBeacons = new BeaconModel[dbBeaconsArray.size()];
                dbBeaconsArray.toArray(Main.shared().dbUserBeacons);
                Main.shared().downloadingBeaconsUserID = null;
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("USER BEACONS FAILURE: " + error.getMessage());
                Main.shared().downloadingBeaconsUserID = null;
            }
        });
    }

    /**
     * Downloads all users with no parameters, replaces Main.dbUsers and saves them offline.
     */
    public void users() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        APIClient.shared().service().users(new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                JsonArray usersObjects = rsp.get("users").getAsJsonArray();
                List<UserModel> dbUsersArray = new ArrayList<>();

                for (JsonElement el : usersObjects) {
                    UserModel user = getGson().fromJson(el, UserModel.class);
                    dbUsersArray.add(user);
                }

                Main.shared().dbUsers = new UserModel[dbUsersArray.size()];
                dbUsersArray.toArray(Main.shared().dbUsers);

                Main.saveOfflineUsers();

                DebugLog.i("USERS SUCCESS: " + Main.shared().dbUsers.length);
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("USERS FAILURE: " + error.getMessage());
            }
        });
    }

    /**
     * Downloads the wifi list, replaces Main.dbWifis and saves it offline.
     */
    public void wifis() {
        if (Main.shared().isOfflineMode) {
            return;
        }

        Map<String, String> params = APIClient.shared().getBaseMap();

        APIClient.shared().service().wifis(params, new Callback<JsonObject>() {
            @Override
            public void success(final JsonObject rsp, Response response) {
                JsonArray wifisObjects = rsp.get("wifis").getAsJsonArray();
                List<WifiModel> dbWifisArray = new ArrayList<>();

                for (JsonElement el : wifisObjects) {
                    WifiModel wifi = getGson().fromJson(el, WifiModel.class);
                    dbWifisArray.add(wifi);
                }

                Main.shared().dbWifis = new WifiModel[dbWifisArray.size()];
                dbWifisArray.toArray(Main.shared().dbWifis);

                DebugLog.i("WIFIS SUCCESS: " + Main.shared().dbWifis.length);

                Main.saveOfflineWifis();

                // As with geofences, bootstrap mode stores and saves the list but does not start
                // wifi ranging.
                if (!Main.shared().isBootstrapMode) {
                    WifiLogic.shared().startRangingWifis();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DebugLog.i("WIFIS FAILURE: " + error.getMessage());
            }
        });
    }
}
