/*
 * Shows the current process's localized title, subtitle and text, and embeds a YouTube player when
 * the localized content has a video ID. The player fragment is added as a child fragment and
 * initialized asynchronously. On success, the player is stored in FlowLogic's shared instance, and
 * a fullscreen listener ties player fullscreen to the activity's requested orientation. While
 * fullscreen is on, the listener also installs a back handler on the current content fragment.
 * FlowLogic's orientationChangingSetFullscreenVideo flag carries the fullscreen state across those
 * orientation switches, so the listener, the back handler and the init callback must keep it
 * consistent.
 */
package com.dornemex.beatapp.fragments.themes;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.fragments.ThemeFragmentBase;
import com.dornemex.beatapp.interfaces.CTABackPressedListener;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ContentLangModel;
import com.bleesk.likit.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.mustafaferhan.debuglog.DebugLog;

public class ThemeFragment_3_2 extends ThemeFragmentBase {

    /**
     * Set to the view passed into setupThemeUI just before the video section runs.
     */
    private View _container;

    @Override
    public String layoutThemeID() {
        return "3_2";
    }

    @Override
    public void setupThemeUI(final View selfView) {

        // current process
        if (Main.shared().currentProcess == null || Main.shared().currentProcess.content == null) {
            return;
        }

        // localized
        ContentLangModel contentLang = Main.shared().currentProcess.content.contentLang();
        if (contentLang == null) {
            return;
        }

        // title label
        TextView tv = (TextView)selfView.findViewById(R.id.titleTV);
        tv.setText(contentLang.title);

        // subtitle label
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setText(contentLang.subtitle);

        // text label
        tv = (TextView)selfView.findViewById(R.id.textTV);
        tv.setText(contentLang.text);

        // styling
        // title
        tv = (TextView)selfView.findViewById(R.id.titleTV);
        tv.setTypeface(Main.font_Black);
        tv.setTextSize(21.0f);

        // subtitle
        tv = (TextView)selfView.findViewById(R.id.subtitleTV);
        tv.setTypeface(Main.font_Black);
        tv.setTextSize(21.0f);

        // text
        tv = (TextView)selfView.findViewById(R.id.textTV);
        tv.setTypeface(Main.font_Light);
        tv.setTextSize(16.0f);

        // video
        _container = selfView;
        // A null video ID skips the whole player setup, leaving youtube_container empty.
        final String youtubeVideoID = Main.shared().currentProcess.content.contentLang().youtubeVideoID;
        DebugLog.i("youtubeID: " + youtubeVideoID);
        if (youtubeVideoID != null) {
            // A fresh player fragment is created on each setupThemeUI call that reaches this
            // point.
            YouTubePlayerFragment youTubePlayerFragment = YouTubePlayerFragment.newInstance();
            // commitAllowingStateLoss lets the transaction go through even after the host's state
            // has been saved, instead of throwing.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.youtube_container, youTubePlayerFragment)
                    .commitAllowingStateLoss();
            // The result arrives later in one of the two callbacks below, not before initialize
            // returns.
            youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                    // A failure is only logged, and the container stays without a player.
                    DebugLog.d("You Tube video initialization error: " + errorReason.toString());
                }

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {

                    // Kept on the shared FlowLogic instance so that code outside this fragment can
                    // reach the live player.
                    FlowLogic.shared().youTubePlayer = player;

                    // The flag is still true if fullscreen was entered and not yet left through
                    // the handlers below. In that case a newly initialized player goes straight
                    // back to fullscreen.
                    if (FlowLogic.shared().orientationChangingSetFullscreenVideo) {
                        player.setFullscreen(true);
                    }

                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            // Entering fullscreen marks the content state for the orientation
                            // change, records fullscreen, locks landscape, and installs a back
                            // handler. The back handler is installed so that back exits fullscreen
                            // rather than the screen.
                            if (isFullscreen) {
                                FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT;
                                FlowLogic.shared().orientationChangingSetFullscreenVideo = true;
                                // landscape
                                ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).getCurrentContentFragment().ctaBackPressedListener = new CTABackPressedListener() {
                                    @Override
                                    public Boolean onBackPressed() {
                                        FlowLogic.shared().orientationChangingSetFullscreenVideo = false;
                                        FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT;
                                        // portrait
                                        ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).getCurrentContentFragment().ctaBackPressedListener = null;
                                        player.setFullscreen(false);
                                        return true;
                                    }
                                };
                            } else if (isResumed() && FlowLogic.shared().orientationChangingSetFullscreenVideo) {
                                // Left with the player's own control: back to portrait, and the back
                                // override goes.
                                FlowLogic.shared().orientationChangingSetFullscreenVideo = false;
                                ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                ((MainActivity)(FlowLogic.shared().mainActivityDelegate)).getCurrentContentFragment().ctaBackPressedListener = null;
                            }
                        }
                    });

                    // When wasRestored is true, the player restored its own state, and loading
                    // again would restart the video.
                    if (!wasRestored) {
                        player.loadVideo(youtubeVideoID);
                    }
                }
            });
        }

    }

    /**
     * No work beyond the superclass; all view setup happens in setupThemeUI.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void refreshContent() {

    }
}
