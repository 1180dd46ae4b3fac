/*
 * Plain integer codes for call-to-action handling, split into a trigger group and an action group.
 */
package com.dornemex.beatapp.interfaces;

public class CTA_ENUMS {

  // trigger
  public static final int CTA_TRIGGER_INIT = 1;
  public static final int CTA_TRIGGER_FULL_SCREEN_TAP = 2;
  public static final int CTA_TRIGGER_BUTTON_TAP = 3;

  // action
  public static final int CTA_ACTION_OPEN_URL = 1;
  public static final int CTA_ACTION_PLAY_SOUND = 2;
  public static final int CTA_ACTION_OPEN_MAPS = 3;
  public static final int CTA_ACTION_CALL = 4;
  public static final int CTA_ACTION_EMAIL = 5;
  public static final int CTA_ACTION_SWITCH_CONTENT = 6;
  public static final int CTA_ACTION_OPEN_STORE = 7;
  public static final int CTA_ACTION_OPEN_APP_WITH_URL_SCHEME = 8;
  public static final int CTA_ACTION_FULL_SCREEN_YOUTUBE_VIDEO = 9;
}
