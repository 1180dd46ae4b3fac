package com.dornemex.beatapp.logic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.components.HighlightButton;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.interfaces.CTABackPressedListener;
import com.dornemex.beatapp.interfaces.CTA_ENUMS;
import com.dornemex.beatapp.models.CTAActionModel;
import com.dornemex.beatapp.models.CTACallModel;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Sets up the call-to-action triggers of a theme screen and plays their actions.
 *
 * Style map keys of a CTA (CTACallModel.style), all optional, used by button CTAs:
 *   "text"       - the button's text
 *   "text_color" - text colour, "#RRGGBB" or "#AARRGGBB" (Color.parseColor)
 *   "bg_color"   - background colour, same format
 *
 * Action params (CTAActionModel.params):
 *   OPEN_URL             [0] url, shown inside the app
 *   PLAY_SOUND           [0] file path on the backend (downloaded to assetFile by loadAssets)
 *   OPEN_MAPS            [0] place query, an address or "lat,lng"; opens "geo:0,0?q=<encoded [0]>"
 *   CALL                 [0] phone number
 *   EMAIL                [0] address, [1] subject (optional), [2] body (optional)
 *   SWITCH_CONTENT       [0] campaign id
 *   OPEN_STORE           [0] app id (package name)
 *   OPEN_APP_WITH_URL_SCHEME [0] app url, [1] app id for the store fallback (optional)
 *   FULL_SCREEN_YOUTUBE_VIDEO [0] video id
 */
public class ActionsLogic {
    protected static final String TAG = "ActionsLogic";

    private static ActionsLogic instance = null;

    private ActionsLogic() {
    }

    public static synchronized ActionsLogic shared() {
        if (instance == null) instance = new ActionsLogic();
        return instance;
    }

    /**
     * view is the theme layout's root. Init actions play at once, a full screen tap CTA listens on
     * the root and its content_container, and button CTAs get a button in the content_container.
     */
    public void setupActionsForContent(final Activity activity, ContentLangModel contentLang, View view) {
        if (contentLang == null || contentLang.CTAs == null) return;

        for (final CTACallModel cta : contentLang.CTAs) {
            DebugLog.i("CTA trigger: " + cta.type);

            if (cta.type == CTA_ENUMS.CTA_TRIGGER_INIT) {
                // Played once the screen's transaction is done: a theme screen it replaces
                // releases FlowLogic's media player in its onStop, after this view is built.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        playAction(activity, cta.action);
                    }
                });
            } else if (cta.type == CTA_ENUMS.CTA_TRIGGER_FULL_SCREEN_TAP) {
                View.OnClickListener tap = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAction(activity, cta.action);
                    }
                };
                view.setOnClickListener(tap);
                // The ScrollView takes the content's touches: its container fills it and listens too.
                View contentContainer = view.findViewById(R.id.content_container);
                contentContainer.setOnClickListener(tap);
                ((ScrollView) contentContainer.getParent()).setFillViewport(true);
            } else if (cta.type == CTA_ENUMS.CTA_TRIGGER_BUTTON_TAP) {
                LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
                if (contentContainer == null) continue;

                HighlightButton button = new HighlightButton(activity);
                Map<String, String> style = cta.style;
                if (style != null) {
                    if (style.get("text") != null) button.setText(style.get("text"));
                    if (style.get("text_color") != null) button.setTextColor(Color.parseColor(style.get("text_color")));
                    if (style.get("bg_color") != null) button.setBackgroundColor(Color.parseColor(style.get("bg_color")));
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAction(activity, cta.action);
                    }
                });
                contentContainer.addView(button);
            }
        }
    }

    /**
     * Does nothing for a null action, an unknown type or missing params.
     */
    public void playAction(Activity activity, CTAActionModel action) {
        if (action == null) return;
        DebugLog.i("CTA action: " + action.type + " params: " + action.params);

        List<String> params = action.params;
        if (params == null || params.isEmpty()) return;

        Intent intent;
        switch (action.type) {
            case CTA_ENUMS.CTA_ACTION_OPEN_URL:
                FlowLogic.shared().displayUrl(params.get(0));
                break;

            case CTA_ENUMS.CTA_ACTION_PLAY_SOUND:
                if (action.assetFile == null) return;
                try {
                    FlowLogic.shared().mediaPlayer.reset();
                    FlowLogic.shared().mediaPlayer.setDataSource(action.assetFile.getAbsolutePath());
                    FlowLogic.shared().mediaPlayer.prepare();
                    FlowLogic.shared().mediaPlayer.start();
                } catch (IOException e) {
                    DebugLog.e("CTA sound error: " + e.getMessage());
                }
                break;

            case CTA_ENUMS.CTA_ACTION_OPEN_MAPS:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(params.get(0))));
                activity.startActivity(intent);
                break;

            case CTA_ENUMS.CTA_ACTION_CALL:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.get(0)));
                activity.startActivity(intent);
                break;

            case CTA_ENUMS.CTA_ACTION_EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + params.get(0)));
                if (params.size() > 1) intent.putExtra(Intent.EXTRA_SUBJECT, params.get(1));
                if (params.size() > 2) intent.putExtra(Intent.EXTRA_TEXT, params.get(2));
                activity.startActivity(intent);
                break;

            case CTA_ENUMS.CTA_ACTION_SWITCH_CONTENT:
                // getCampaign's success adds the campaign's content to the contents list; with
                // isContentSwitching set it is also brought on screen.
                FlowLogic.shared().isContentSwitching = true;
                APILogic.shared().getCampaign(Long.parseLong(params.get(0)));
                break;

            case CTA_ENUMS.CTA_ACTION_OPEN_STORE:
                Base.openGooglePlayLink(activity, params.get(0));
                break;

            case CTA_ENUMS.CTA_ACTION_OPEN_APP_WITH_URL_SCHEME:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.get(0)));
                try {
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                        break;
                    }
                } catch (ActivityNotFoundException e) {
                    DebugLog.i("No app for url: " + params.get(0));
                }
                // nothing handles the url: the app's store page
                if (params.size() > 1) Base.openGooglePlayLink(activity, params.get(1));
                break;

            case CTA_ENUMS.CTA_ACTION_FULL_SCREEN_YOUTUBE_VIDEO:
                // First the activity turns to landscape. ThemeFragmentBase.onCreate of the
                // recreated screen replays the kept action, which then plays the video.
                if (FlowLogic.shared().orientationChangingActionToPlay != action
                        && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    FlowLogic.shared().orientationChangingActionToPlay = action;
                    FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_ACTION;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                }
                playFullScreenVideo(activity, params.get(0));
                break;
        }
    }

    /**
     * The player fragment goes over the whole activity (android.R.id.content): when replayed from
     * ThemeFragmentBase.onCreate the theme layout is not built yet. Back removes it and turns the
     * activity back to portrait.
     */
    private void playFullScreenVideo(final Activity activity, final String videoID) {
        final YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
        activity.getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, youTubePlayerFragment)
                .commitAllowingStateLoss();

        youTubePlayerFragment.initialize(Main.GOOGLE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                DebugLog.d("You Tube video initialization error: " + result.toString());
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                FlowLogic.shared().youTubePlayer = player;
                player.setFullscreen(true);

                if (activity instanceof MainActivity) {
                    final ThemeFragmentBase contentFragment = ((MainActivity) activity).getCurrentContentFragment();
                    if (contentFragment != null) {
                        contentFragment.ctaBackPressedListener = new CTABackPressedListener() {
                            @Override
                            public Boolean onBackPressed() {
                                FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT;
                                contentFragment.ctaBackPressedListener = null;
                                player.setFullscreen(false);
                                activity.getFragmentManager()
                                        .beginTransaction()
                                        .remove(youTubePlayerFragment)
                                        .commitAllowingStateLoss();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                return true;
                            }
                        };
                    }
                }

                if (!wasRestored) {
                    player.loadVideo(videoID);
                }
            }
        });
    }
}
