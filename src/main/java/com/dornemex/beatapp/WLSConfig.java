package com.dornemex.beatapp;

/**
 * The app's configuration constants.
 */
public class WLSConfig {
    // Manifest package: resources are looked up under it
    public static final String APP_BUNDLE = "com.bleesk.likit";
    // Notification title and settings file name
    public static final String APP_NAME = "BeatApp";

    // Fonts, loaded from assets/fonts/<name>.ttf
    public static final String FONT_REGULAR = "DejaVuSans";
    public static final String FONT_SEMIBOLD = "DejaVuSans-Bold";
    public static final String FONT_LIGHT = "DejaVuSans-ExtraLight";
    public static final String FONT_BLACK = "DejaVuSansCondensed-Bold";

    public static final Boolean HAS_REGISTER_MODULE = true;
    public static final Boolean REGISTER_MANDATORY = true;

    // Seconds between two notifications of the same content
    public static final int NOTIFICATION_BLOCK_TIME = 3600;

    // Consecutive determinations before out mode and before old spots are dropped
    public static final int OUT_COUNTER_MAX = 3;
    public static final int OLD_COUNTER_MAX = 3;

    // Replaced in push texts by the profile's name
    public static final String PO_REGISTER_NAME_TAG = "{name}";

    public static final String PRIVACY_POLICY_LINK = "https://www.example.com/privacy";
}
