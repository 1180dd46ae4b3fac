/*
 * Keeps one shared, lazily created instance of the app's runtime state: downloaded beacons, wifis,
 * geofences and users, IDs seen while ranging, ended stats sessions, content lists, loyalty items,
 * the profile and assorted mode flags. Static helpers reach that state through shared(), create
 * lists on first use and change them in place. Each persisted collection is written as JSON
 * through Base.shared().saveLocalSetting under a fixed key, and the matching readOffline method
 * reads the same key back with readLocalSetting. Several add and remove helpers save right after
 * changing a list, so the stored copy follows every edit. The font fields are built when the class
 * is first loaded, so App.getContext() must already return a context before Main is first
 * referenced.
 */
package com.dornemex.beatapp;

import android.app.Fragment;
import android.graphics.Typeface;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.interfaces.ContentDeserializerAsModel;
import com.dornemex.beatapp.interfaces.ContentExtDeserializer;
import com.dornemex.beatapp.models.BeaconModel;
import com.dornemex.beatapp.models.ContentExtModel;
import com.dornemex.beatapp.models.ContentLangModel;
import com.dornemex.beatapp.models.ContentModel;
import com.dornemex.beatapp.models.ContentsListItemModel;
import com.dornemex.beatapp.models.CurrentProcessModel;
import com.dornemex.beatapp.models.GeofenceModel;
import com.dornemex.beatapp.models.LoyaltyModel;
import com.dornemex.beatapp.models.LoyaltyPointModel;
import com.dornemex.beatapp.models.ProfileModel;
import com.dornemex.beatapp.models.SpotModel;
import com.dornemex.beatapp.models.StatsSessionModel;
import com.dornemex.beatapp.models.UserModel;
import com.dornemex.beatapp.models.WifiModel;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

public class Main {
    /**
     * Module names that callers pass to hasModule, which checks them against the modules list
     * loaded by readOfflineModules.
     */
    public static final String BAP_MODULE_BEACON = "beacon";
    public static final String BAP_MODULE_WIFI = "wifi";
    public static final String BAP_MODULE_TTS = "tts";
    public static final String BAP_MODULE_REGISTER = "register";
    public static final String BAP_MODULE_PUSH = "push";
    public static final String BAP_MODULE_LOYALTY = "loyalty";
    public static final String BAP_MODULE_GEOFENCE = "geofence";
    public static final String BAP_MODULE_SDK = "sdk";
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    public static final String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
    /**
     * Built during class initialization from the asset path "fonts/" + name + ".ttf". A missing
     * font file fails here, on the first use of any member of Main.
     */
    public static Typeface font_Regular = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + WLSConfig.FONT_REGULAR + ".ttf");
    public static Typeface font_Semibold = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + WLSConfig.FONT_SEMIBOLD + ".ttf");
    public static Typeface font_Light = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + WLSConfig.FONT_LIGHT + ".ttf");
    public static Typeface font_Black = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/" + WLSConfig.FONT_BLACK + ".ttf");
    public static String activitiesPackage = "com.dornemex.beatapp.activities";
    /**
     * Created by shared() on its first call and never replaced after that.
     */
    private static Main instance = null;
    private static String _packageName = WLSConfig.APP_BUNDLE;
    private static String _fragmentsPackage = "com.dornemex.beatapp.fragments";
    /**
     * Package prefix that getThemeContentFragment puts in front of "ThemeFragment_" plus the theme
     * ID.
     */
    private static String _themeFragmentsPackage = _fragmentsPackage + ".themes";
    /**
     * The readOffline methods replace these arrays as a whole. The saveOffline methods skip a null
     * array, so the value already stored stays in place.
     */
    public BeaconModel[] dbBeacons = null;
    public WifiModel[] dbWifis = null;
    public GeofenceModel[] dbGeofences = null;
    public UserModel[] dbUsers = null;
    public BeaconModel[] dbUserBeacons = null;
    public CurrentProcessModel currentProcess;
    public ArrayList<Integer> selectedCategories = null;
    public ProfileModel currentProfile = null;
    public Boolean profileSet = false;
    public Boolean firstView = true;
    public Boolean loyaltyPointsAdded = false;
    public ArrayList<LoyaltyPointModel> loyaltyPoints;
    public UserModel currentUser = null;
    public Long downloadingBeaconsUserID = null;
    public Boolean isBackgroundMode = true;
    public Boolean isBootstrapMode = false;
    public Boolean isOfflineMode = false;
    public Boolean isBasePending = false;
    public Boolean isContentProtected = false;
    public Boolean isContentPending = false;
    public Boolean blockUIThread = false;
    public long contentFromID = 0;
    public ArrayList<ContentsListItemModel> contentsList = null;
    public ArrayList<ContentsListItemModel> myContentsList = null;
    public ArrayList<LoyaltyModel> loyaltyPointsList = null;
    /**
     * ID lists filled by the addRanged methods, which create them on first use and keep each ID
     * only once.
     */
    public ArrayList<Long> rangedBeacons = null;
    public ArrayList<Long> rangedWifis = null;
    public ArrayList<Long> rangedGeofences = null;
    public Long deviceID = null;
    public String pushToken = null;
    /**
     * Starts empty, but readOfflineModules can set it to null when nothing is stored, which is why
     * hasModule checks for null.
     */
    public List<String> modules = new ArrayList<>();
    public ArrayList<StatsSessionModel> statsSessions = null;
    public ArrayList<StatsSessionModel> endedStatsSessions = null;
    public ArrayList<StatsSessionModel> wifiStatsSessions = null;
    public ArrayList<StatsSessionModel> wifiEndedStatsSessions = null;
    public ArrayList<StatsSessionModel> geofenceStatsSessions = null;
    public ArrayList<StatsSessionModel> geofenceEndedStatsSessions = null;
    public Boolean inWifisRange = false;
    public Boolean inBeaconsRange = false;
    public Boolean inGeofencesRange = false;
    public Boolean newBeaconsRanged = false;
    public Boolean newWifisRanged = false;
    public Boolean newGeofencesRanged = false;
    public Location currentLocation = null;
    public Boolean stateWifiOn = false;
    public Boolean state3GOn = false;
    public Boolean stateBTOn = false;
    /**
     * Starts from WLSConfig. readOfflineDevice overwrites it only when a device ID is also stored.
     */
    public int NOTIFICATION_BLOCK_TIME = WLSConfig.NOTIFICATION_BLOCK_TIME;
    public Boolean isSidebarOpen = false;
    public SpotModel loyaltyBaseSpot = null;
    public String urlToDisplay = null;
    /**
     * Holds the result of the BLE check. It is valid only once __BLEChecked is true, and
     * isBLESupported fills it on its first call.
     */
    private Boolean _isBLESupported = true;
    private Boolean __BLEChecked = false;
    private TextToSpeech tts = null;

    private Main() {
    }

    /**
     * Looks up a string resource by its name within getPackageName(). If no resource has that
     * name, getIdentifier returns 0 and getString throws Resources.NotFoundException.
     */
    public static String WLSSettingString(String settingName) {
        return App.getContext().getResources().getString(App.getContext().getResources().getIdentifier(settingName, "string", getPackageName()));
    }


    /**
     * Appends the session and then rewrites the whole beacon list (whichStats 1). Each call
     * serializes every session held so far.
     */
    public static void addEndedStatsSession(StatsSessionModel s) {

        if (Main.shared().endedStatsSessions == null) {
            Main.shared().endedStatsSessions = new ArrayList<StatsSessionModel>();
        }
        Main.shared().endedStatsSessions.add(s);
        saveOfflineEndedStatsSessions(1);
    }

    /**
     * Same as addEndedStatsSession, but works on the geofence list and saves it under key 3.
     */
    public static void addGeofenceEndedStatsSession(StatsSessionModel s) {

        if (Main.shared().geofenceEndedStatsSessions == null) {
            Main.shared().geofenceEndedStatsSessions = new ArrayList<StatsSessionModel>();
        }
        Main.shared().geofenceEndedStatsSessions.add(s);
        saveOfflineEndedStatsSessions(3);
    }

    /**
     * Adds a new item or replaces an existing one, matched by ID. A match is replaced at its
     * current position, and an unknown ID is appended at the end. For example, with IDs [4, 7],
     * adding ID 7 replaces index 1, while adding ID 9 gives [4, 7, 9]. The whole list is then
     * saved.
     */
    public static void addLoyaltyPointsItem(LoyaltyModel loyaltyItem) {
        if (Main.shared().loyaltyPointsList == null)
            Main.shared().loyaltyPointsList = new ArrayList<LoyaltyModel>();

        int index = 0;
        Boolean itemExist = false;
        for (LoyaltyModel lpItem : Main.shared().loyaltyPointsList) {
            // Compares the ID fields with ==. Only the first entry with a matching ID is replaced.
            if (lpItem.ID == loyaltyItem.ID) {
                itemExist = true;
                break;
            }
            index++;
        }
        if (itemExist) {
            Main.shared().loyaltyPointsList.set(index, loyaltyItem);
        } else {
            Main.shared().loyaltyPointsList.add(loyaltyItem);
        }
        Main.saveOfflineLoyaltyPointsList();
    }

    /**
     * The list is created before the null check, so even a rejected call leaves myContentsList
     * non-null.
     */
    public static void addMyContentsItem(ContentsListItemModel c) {
        if (Main.shared().myContentsList == null)
            Main.shared().myContentsList = new ArrayList<ContentsListItemModel>();

        if (c == null || c.content == null) return;

        int index = 0;
        Boolean itemExist = false;
        for (ContentsListItemModel cItem : Main.shared().myContentsList) {
            // An entry with no content is skipped but still counted, so index keeps matching its
            // position in the list.
            if (cItem.content == null) { index++; continue; }
            if (cItem.content.ID == c.content.ID) {
                itemExist = true;
                // When the content is already present, the stored object is kept and re-pinned,
                // and the passed-in item is dropped. Its other fields therefore do not overwrite
                // the stored ones.
                c = cItem;
                c.isPinned = true;
                break;
            }
            index++;
        }


        if (itemExist) {
            Main.shared().myContentsList.set(index, c);
        } else {
            c.isPinned = true;
            // Newly pinned items go to the front, so the list shows the most recently added items
            // first.
            Main.shared().myContentsList.add(0, c);
        }
        Main.saveOfflineMyContentsList();
    }

    /**
     * Returns true only the first time an ID is seen. For example, adding 12 returns true and
     * adding 12 again returns false. The long is boxed, and contains matches it by equals.
     */
    public static boolean addRangedBeacon(long b) {
        if (Main.shared().rangedBeacons == null) {
            Main.shared().rangedBeacons = new ArrayList<Long>();
        }
        DebugLog.d("RangedBeacons: " + Main.shared().rangedBeacons);
        if (!Main.shared().rangedBeacons.contains(b)) {
            Main.shared().rangedBeacons.add(b);
            return true;
        }
        return false;
    }

    /**
     * Same dedupe rule as addRangedBeacon, applied to the geofence ID list.
     */
    public static boolean addRangedGeofence(long b) {
        if (Main.shared().rangedGeofences == null) {
            Main.shared().rangedGeofences = new ArrayList<Long>();
        }
        if (!Main.shared().rangedGeofences.contains(b)) {
            Main.shared().rangedGeofences.add(b);
            return true;
        }
        return false;
    }

    /**
     * Same dedupe rule as addRangedBeacon, applied to the wifi ID list.
     */
    public static boolean addRangedWifis(long b) {
        if (Main.shared().rangedWifis == null) {
            Main.shared().rangedWifis = new ArrayList<Long>();
        }
        if (!Main.shared().rangedWifis.contains(b)) {
            Main.shared().rangedWifis.add(b);
            return true;
        }
        return false;
    }

    /**
     * Appends the session to the wifi list and saves that list under key 2.
     */
    public static void addWifiEndedStatsSession(StatsSessionModel s) {

        if (Main.shared().wifiEndedStatsSessions == null) {
            Main.shared().wifiEndedStatsSessions = new ArrayList<StatsSessionModel>();
        }
        Main.shared().wifiEndedStatsSessions.add(s);
        saveOfflineEndedStatsSessions(2);
    }

    /**
     * Returns the full image file when there is one and falls back to lqImgFile otherwise. The
     * result is null when both are null.
     */
    public static File getContentImgFile(ContentLangModel cl) {
        return (cl.imgFile == null) ? cl.lqImgFile : cl.imgFile;
    }

    /**
     * Uses the same image rule on the current process's content. currentProcess and its content
     * must both be non-null.
     */
    public static File getCurrentContentImgFile() {
        return (Main.shared().currentProcess.content.contentLang().imgFile == null) ? Main.shared().currentProcess.content.contentLang().lqImgFile : Main.shared().currentProcess.content.contentLang().imgFile;
    }

    /**
     * Provides the Gson used to write the content lists. Reading those lists back uses
     * getGsonForModelStruct instead.
     */
    private static Gson getGson() {
        return APIClient.shared().gson();
    }

    /**
     * Builds a new Gson on every call. It writes nulls, maps camelCase fields to snake_case names,
     * parses dates as "yyyy-MM-dd HH:mm:ss" and sends ContentModel and ContentExtModel through
     * their own deserializers.
     */
    private static Gson getGsonForModelStruct() {
        return new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(ContentModel.class, new ContentDeserializerAsModel())
                .registerTypeAdapter(ContentExtModel.class, new ContentExtDeserializer())
                .create();
    }

    /**
     * Scans the list in order and returns the first entry whose ID matches. Returns null when the
     * list is null or no entry matches.
     */
    public static LoyaltyModel getLoyaltyPointsItemWithID(long loyaltyID) {
        if (Main.shared().loyaltyPointsList != null) {
            for (LoyaltyModel lItem : Main.shared().loyaltyPointsList) {
                DebugLog.i("Loyalty list: " + lItem.ID);
                if (lItem.ID == loyaltyID) {
                    return lItem;
                }
            }
        }
        return null;
    }

    public static String getPackageName() {
        return _packageName;
    }

    /**
     * Returns null when there is no current content, when no theme class has that name, or when
     * the class cannot be instantiated. Those failures are printed, not thrown.
     */
    public static Fragment getThemeContentFragment() {
        Fragment f = null;

        if (shared().currentProcess != null && shared().currentProcess.content != null) {
            Class fragmentClass;
            try {
                // The theme fragment is found by naming convention: themeID 3 resolves to
                // "com.dornemex.beatapp.fragments.themes.ThemeFragment_3". The class needs a public
                // no-argument constructor.
                fragmentClass = Class.forName(_themeFragmentsPackage + ".ThemeFragment_" + shared().currentProcess.content.themeID);
            } catch (ClassNotFoundException e) {
                fragmentClass = null;
                e.printStackTrace();
            }

            if (fragmentClass != null) {
                try {
                    f = (Fragment) fragmentClass.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return f;
    }

    /**
     * Returns false when modules is null, so callers need no null check of their own.
     */
    public static Boolean hasModule(String moduleName) {
        Boolean result = false;
        if (Main.shared().modules != null) {
            result = Main.shared().modules.contains(moduleName);
        }
        return result;
    }

    /**
     * True when either background mode or bootstrap mode is on.
     */
    public static Boolean isBackgroundModeAll() {
        return Main.shared().isBackgroundMode || Main.shared().isBootstrapMode;
    }

    /**
     * When selectedCategories is null, it defaults to 1..6, and that default is written back into
     * shared state. catID must be non-null because it is the receiver of equals.
     */
    public static Boolean isSelectedCategory(Integer catID) {

        if (Main.shared().selectedCategories == null) {
            Main.shared().selectedCategories = new ArrayList<Integer>();
            for (int i = 1; i <= 6; i++)
                Main.shared().selectedCategories.add(i);
        }

        Boolean result = false;
        for (Integer i : Main.shared().selectedCategories) {
            if (catID.equals(i)) {
                result = true;
                break;
            }
        }

        // A catID of zero or less acts as a wildcard that matches whenever at least one category
        // is selected. For example, with the list [2], catID 0 gives true, catID 2 gives true and
        // catID 3 gives false.
        if (catID <= 0 && Main.shared().selectedCategories.size() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Malformed JSON clears the profile to null. Gson also returns null when nothing is stored, so
     * a missing setting has the same effect.
     */
    public static void readLocalProfile() {
        String s = Base.shared().readLocalSetting("profile");
        try {
            Main.shared().currentProfile = new Gson().fromJson(s, new TypeToken<ProfileModel>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Main.shared().currentProfile = null;
        }
    }

    /**
     * Skips a missing or empty setting, so the array already in memory is kept.
     */
    public static void readOfflineBeacons() {
        String jsonReadedBeacons = Base.shared().readLocalSetting("dbBeacons");
        if (jsonReadedBeacons != null && !jsonReadedBeacons.equals("")) {
            Main.shared().dbBeacons = new Gson().fromJson(jsonReadedBeacons, new TypeToken<BeaconModel[]>() {
            }.getType());
        }
    }

    /**
     * Reads the list with getGsonForModelStruct. Malformed JSON or a missing setting leaves an
     * empty list, never null.
     */
    public static void readOfflineContentsList() {
        String s = Base.shared().readLocalSetting("contentsList");
        try {
            Main.shared().contentsList = getGsonForModelStruct().fromJson(s, new TypeToken<ArrayList<ContentsListItemModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            DebugLog.i("readOfflineContentsList syntax exception: " + e.toString());
            Main.shared().contentsList = new ArrayList<>();
        }
        if (Main.shared().contentsList != null) {
            for (ContentsListItemModel m : Main.shared().contentsList) {
                // Calls loadAssets(null) on each entry whose contentLang has no imgFile. Entries
                // without content are left alone.
                if (m.content != null && m.content.contentLang().imgFile == null) {
                    m.content.loadAssets(null);
                }
            }
        } else {
            Main.shared().contentsList = new ArrayList<>();
        }
    }

    /**
     * Reads the notification block time only when a device ID is stored. This matches
     * saveOfflineDevice, which writes both values only when deviceID is non-null.
     */
    public static void readOfflineDevice() {
        String jsonDeviceId = Base.shared().readLocalSetting("deviceID");
        if (jsonDeviceId != null && !jsonDeviceId.equals("")) {
            Main.shared().deviceID = new Gson().fromJson(jsonDeviceId, new TypeToken<Long>() {
            }.getType());
            jsonDeviceId = Base.shared().readLocalSetting("notification_block_time");
            if (jsonDeviceId != null && !jsonDeviceId.equals("")) {
                Main.shared().NOTIFICATION_BLOCK_TIME = new Gson().fromJson(jsonDeviceId, new TypeToken<Integer>() {
                }.getType());
            }
        }
    }

    // whichStats: 1 = beacons, 2 = wifis, 3 = geofences
    public static void readOfflineEndedStatsSessions(int whichStats) {
        String s = null;

        if (whichStats == 1) {
            s = Base.shared().readLocalSetting("endedStatsSessions");
        } else if (whichStats == 2) {
            s = Base.shared().readLocalSetting("wifiEndedStatsSessions");
        } else if (whichStats == 3) {
            s = Base.shared().readLocalSetting("geofenceEndedStatsSessions");
        }

        // A whichStats outside 1..3 leaves s null, so nothing is read or changed. Gson exceptions
        // are not caught here.
        if (s != null) {
            ArrayList<StatsSessionModel> sessions = new Gson().fromJson(s, new TypeToken<ArrayList<StatsSessionModel>>() {
            }.getType());
            if (whichStats == 2) {
                Main.shared().wifiEndedStatsSessions = sessions;
            } else if (whichStats == 3) {
                Main.shared().geofenceEndedStatsSessions = sessions;
            } else {
                Main.shared().endedStatsSessions = sessions;
            }
        }
    }

    public static void readOfflineGeofences() {
        String jsonReadedGeofences = Base.shared().readLocalSetting("dbGeofences");
        if (jsonReadedGeofences != null && !jsonReadedGeofences.equals("")) {
            Main.shared().dbGeofences = new Gson().fromJson(jsonReadedGeofences, new TypeToken<GeofenceModel[]>() {
            }.getType());
        }
    }

    /**
     * A missing setting can leave the list null, and addLoyaltyPointsItem recreates it later.
     * Malformed JSON gives an empty list instead.
     */
    public static void readOfflineLoyaltyPointsList() {
        String lp = Base.shared().readLocalSetting("loyaltyPointsList");
        try {
            Main.shared().loyaltyPointsList = new Gson().fromJson(lp, new TypeToken<ArrayList<LoyaltyModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            DebugLog.i("readOfflineLoyaltyPointsList error: " + e.toString());
            Main.shared().loyaltyPointsList = new ArrayList<>();
        }
    }

    /**
     * Malformed JSON gives an empty list, while a missing setting leaves modules null.
     */
    public static void readOfflineModules() {
        String ml = Base.shared().readLocalSetting("modules");
        try {
            Main.shared().modules = new Gson().fromJson(ml, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Main.shared().modules = new ArrayList<String>();
        }
    }

    /**
     * Follows the same read, fallback and asset-loading steps as readOfflineContentsList, but for
     * the pinned list under its own key.
     */
    public static void readOfflineMyContentsList() {
        String s = Base.shared().readLocalSetting("myContentsList");
        try {
            Main.shared().myContentsList = getGsonForModelStruct().fromJson(s, new TypeToken<ArrayList<ContentsListItemModel>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            DebugLog.i("readOfflineMyContentsList syntax exception: " + e.toString());
            Main.shared().myContentsList = new ArrayList<>();
        }
        if (Main.shared().myContentsList != null) {
            for (ContentsListItemModel m : Main.shared().myContentsList) {
                if (m.content != null && m.content.contentLang().imgFile == null) {
                    m.content.loadAssets(null);
                }
            }
        } else {
            Main.shared().myContentsList = new ArrayList<>();
        }
    }

    public static void readOfflinePushToken() {
        String jsonPushToken = Base.shared().readLocalSetting("pushToken");
        if (jsonPushToken != null && !jsonPushToken.equals("")) {
            Main.shared().pushToken = new Gson().fromJson(jsonPushToken, new TypeToken<String>() {
            }.getType());
        }
    }

    /**
     * A missing setting falls back to categories 1..6. Malformed JSON gives an empty list, so only
     * a wildcard catID could match, and even that fails while the list is empty.
     */
    public static void readOfflineSelectedCategories() {
        String sc = Base.shared().readLocalSetting("selectedCategories");
        try {
            Main.shared().selectedCategories = new Gson().fromJson(sc, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            if (Main.shared().selectedCategories == null) {
                Main.shared().selectedCategories = new ArrayList<>();
                for (int i = 1; i <= 6; i++) {
                    Main.shared().selectedCategories.add(i);
                }
            }

        } catch (JsonSyntaxException e) {
            Main.shared().selectedCategories = new ArrayList<Integer>();
        }
    }

    public static void readOfflineUsers() {
        String jsonReadedUsers = Base.shared().readLocalSetting("dbUsers");
        if (jsonReadedUsers != null && !jsonReadedUsers.equals("")) {
            Main.shared().dbUsers = new Gson().fromJson(jsonReadedUsers, new TypeToken<UserModel[]>() {
            }.getType());
        }
    }

    public static void readOfflineWifis() {
        String jsonReadedWifis = Base.shared().readLocalSetting("dbWifis");
        if (jsonReadedWifis != null && !jsonReadedWifis.equals("")) {
            Main.shared().dbWifis = new Gson().fromJson(jsonReadedWifis, new TypeToken<WifiModel[]>() {
            }.getType());
        }
    }

    /**
     * When the list is null, the method creates it and returns without saving. Otherwise it
     * removes the first entry with the same content ID and saves the list, even when nothing was
     * removed.
     */
    public static void removeMyContentsItem(ContentsListItemModel c) {
        if (Main.shared().myContentsList == null) {
            Main.shared().myContentsList = new ArrayList<ContentsListItemModel>();
            return;
        }

        if (c == null || c.content == null) return;

        int index = 0;
        Boolean itemExist = false;
        for (ContentsListItemModel cItem : Main.shared().myContentsList) {
            if (cItem.content == null) { index++; continue; }
            if (cItem.content.ID == c.content.ID) {
                itemExist = true;
                break;
            }
            index++;
        }


        if (itemExist) {
            Main.shared().myContentsList.remove(index);
        }
        Main.saveOfflineMyContentsList();
    }

    /**
     * A null profile is stored as the JSON text "null", which readLocalProfile reads back as null.
     */
    public static void saveLocalProfile() {
        String jsonString = new Gson().toJson(Main.shared().currentProfile);
        Base.shared().saveLocalSetting("profile", jsonString);
    }

    public static void saveOfflineBeacons() {
        if (Main.shared().dbBeacons != null) {
            String jsonStringBeacons = new Gson().toJson(Main.shared().dbBeacons);
            Base.shared().saveLocalSetting("dbBeacons", jsonStringBeacons);
        }
    }

    /**
     * Written with the APIClient Gson and read back by readOfflineContentsList with the Gson from
     * getGsonForModelStruct.
     */
    public static void saveOfflineContentsList() {
        String jsonContentsList = getGson().toJson(Main.shared().contentsList);
        Base.shared().saveLocalSetting("contentsList", jsonContentsList);
    }

    /**
     * Writes nothing when deviceID is null, so both stored values keep their previous contents.
     */
    public static void saveOfflineDevice() {
        if (Main.shared().deviceID != null) {
            String jsonDeviceId = new Gson().toJson(Main.shared().deviceID);
            Base.shared().saveLocalSetting("deviceID", jsonDeviceId);

            jsonDeviceId = new Gson().toJson(Main.shared().NOTIFICATION_BLOCK_TIME);
            Base.shared().saveLocalSetting("notification_block_time", jsonDeviceId);
        }
    }

    // whichStats: 1 = beacons, 2 = wifis, 3 = geofences; retried if the list changes while serializing
    public static void saveOfflineEndedStatsSessions(int whichStats) {

        // Each retry calls this method again at once, with no delay, until one serialization
        // finishes without the list changing. Keys other than 1..3 write nothing.
        try {
            if (whichStats == 1) {
                String json = new Gson().toJson(Main.shared().endedStatsSessions);
                Base.shared().saveLocalSetting("endedStatsSessions", json);
            } else if (whichStats == 2) {
                String json = new Gson().toJson(Main.shared().wifiEndedStatsSessions);
                Base.shared().saveLocalSetting("wifiEndedStatsSessions", json);
            } else if (whichStats == 3) {
                String json = new Gson().toJson(Main.shared().geofenceEndedStatsSessions);
                Base.shared().saveLocalSetting("geofenceEndedStatsSessions", json);
            }
        } catch (ConcurrentModificationException e) {
            saveOfflineEndedStatsSessions(whichStats);
        }
    }

    public static void saveOfflineGeofences() {
        if (Main.shared().dbGeofences != null) {

            String jsonStringGeofences = new Gson().toJson(Main.shared().dbGeofences);
            Base.shared().saveLocalSetting("dbGeofences", jsonStringGeofences);
        }
    }

    /**
     * A null list is stored as "null", which readOfflineLoyaltyPointsList turns back into null.
     */
    public static void saveOfflineLoyaltyPointsList() {
        String lp = new Gson().toJson(Main.shared().loyaltyPointsList);
        Base.shared().saveLocalSetting("loyaltyPointsList", lp);
    }

    public static void saveOfflineModules() {
        String ml = new Gson().toJson(Main.shared().modules);
        Base.shared().saveLocalSetting("modules", ml);
    }

    public static void saveOfflineMyContentsList() {
        String jsonMyContentsList = getGson().toJson(Main.shared().myContentsList);
        Base.shared().saveLocalSetting("myContentsList", jsonMyContentsList);
    }

    public static void saveOfflinePushToken() {
        if (Main.shared().pushToken != null) {
            String jsonPushToken = new Gson().toJson(Main.shared().pushToken);
            Base.shared().saveLocalSetting("pushToken", jsonPushToken);
        }
    }

    /**
     * Stores the list as it is. A null list becomes "null", and the next read maps that to the
     * default 1..6.
     */
    public static void saveOfflineSelectedCategories() {
        String cat = new Gson().toJson(Main.shared().selectedCategories);
        Base.shared().saveLocalSetting("selectedCategories", cat);
    }

    public static void saveOfflineUsers() {
        if (Main.shared().dbUsers != null) {
            String jsonStringUsers = new Gson().toJson(Main.shared().dbUsers);
            Base.shared().saveLocalSetting("dbUsers", jsonStringUsers);
        }
    }

    public static void saveOfflineWifis() {
        if (Main.shared().dbWifis != null) {
            String jsonStringWifis = new Gson().toJson(Main.shared().dbWifis);
            Base.shared().saveLocalSetting("dbWifis", jsonStringWifis);
        }
    }

    /**
     * Synchronized so that threads calling this for the first time at the same moment still create
     * only one instance.
     */
    public static synchronized Main shared() {
        if (instance == null) {
            instance = new Main();
        }
        return instance;
    }

    /**
     * True when any of the three ended-session lists holds at least one session.
     */
    public static Boolean statsNeedSaving() {
        return ((Main.shared().endedStatsSessions != null && Main.shared().endedStatsSessions.size() > 0) ||
                (Main.shared().wifiEndedStatsSessions != null && Main.shared().wifiEndedStatsSessions.size() > 0) ||
                (Main.shared().geofenceEndedStatsSessions != null && Main.shared().geofenceEndedStatsSessions.size() > 0));
    }

    /**
     * Returns the first user whose ID matches, or null when dbUsers is null or no user matches.
     */
    public static UserModel userByID(long ID) {
        UserModel model = null;
        if (Main.shared().dbUsers != null) {
            for (UserModel u : Main.shared().dbUsers) {
                if (u.ID == ID) {
                    model = u;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Returns the array position of the first matching user. Returns -1 when dbUsers is null or
     * the ID is not found.
     */
    public static int userIdxByID(long ID) {
        Boolean exists = false;
        int index = 0;
        if (Main.shared().dbUsers != null) {
            for (UserModel u : Main.shared().dbUsers) {
                if (u.ID == ID) {
                    exists = true;
                    break;
                }
                index++;
            }
            return exists ? index : -1;
        }
        return -1;
    }

    /**
     * Replaces a user only when its ID is already present. An unknown ID changes nothing, and in
     * both cases nothing is persisted.
     */
    public static void userSave(UserModel u) {
        int index = userIdxByID(u.ID);
        if (index != -1) {
            ArrayList<UserModel> list = new ArrayList<>(Arrays.asList(Main.shared().dbUsers));
            list.set(index, u);
            // The list has the same length as dbUsers, so toArray copies the elements back into
            // that same array instead of allocating a new one.
            list.toArray(Main.shared().dbUsers);
        }
    }

    /**
     * Asks Monitoring on the first call and then returns the cached answer for as long as this
     * instance lives.
     */
    public Boolean isBLESupported() {
        if (!__BLEChecked) {
            _isBLESupported = Monitoring.isBLESupported();
            __BLEChecked = true;
        }
        return _isBLESupported;
    }
}
