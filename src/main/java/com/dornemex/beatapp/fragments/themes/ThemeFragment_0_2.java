/*
 * Builds the theme "0_2" layout. It shows the content image with a fallback drawable and notice, a
 * content area sized to fill the screen below a 16:9 video, and an embedded YouTube player when
 * the content's language model has a video ID. The player fragment is added as a child fragment
 * and initialised asynchronously. On success the player is stored in FlowLogic, and a fullscreen
 * listener ties fullscreen to landscape orientation. The FlowLogic flags orientationChangingFlag
 * and orientationChangingSetFullscreenVideo carry the fullscreen state across the orientation
 * change, and a back listener on the current content fragment lets back leave fullscreen.
 */
package com.dornemex.beatapp.fragments.themes;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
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

import java.io.File;

public class ThemeFragment_0_2 extends ThemeFragmentBase {

    private View _container;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public String layoutThemeID() {
        return "0_2";
    }

    @Override
    public void setupThemeUI(View v) {

        if (Main.shared().currentProcess != null && Main.shared().currentProcess.content != null) {

            _container = v;

            File imgFile = Main.getCurrentContentImgFile();

            DebugLog.i("ImageFile = " + imgFile);

            // Stays true unless a file exists and setImageFileForID reports success.
            boolean fileFailed = true;
            if (imgFile != null) {
                fileFailed = !Base.setImageFileForID(v, R.id.contentIV, imgFile);
            }

            if (fileFailed) {
                Base.setImageDrawableForID(v, R.id.contentIV, R.drawable.theme_0_no_img);
                ((TextView) v.findViewById(R.id.noImgInfo)).setVisibility(View.VISIBLE);
            }


            LinearLayout contentContainer = (LinearLayout) v.findViewById(R.id.content_container);

            // For example, on 1080 x 1920 px with a 126 px navigation bar, 1080 * 0.5625 = 607.5
            // rounds to 608, so the minimum height is 1920 - 126 - 608 = 1186 px. Math.round on a
            // double returns a long, hence the int cast.
            int imageHeight = (int) (Base.displayMetrics(getActivity()).heightPixels  -
                                    Base.navigationBarHeight(getActivity())  -
                                    Math.round(Base.displayMetrics(getActivity()).widthPixels * 0.5625));  // .5625 = (9/16) standard YT aspect ratio; or 16:9

            contentContainer.setMinimumHeight(imageHeight);


            ContentLangModel langModel = Main.shared().currentProcess.content.contentLang();
            String youtubeId = langModel.youtubeVideoID;

            DebugLog.i("youtubeID: " + youtubeId);
            // Without a video ID no player fragment is added, and only the image and sizing above
            // apply.
            if (youtubeId != null) {
                final YouTubePlayerFragment youtubeFragment = YouTubePlayerFragment.newInstance();

                // commitAllowingStateLoss lets the transaction go through even after the
                // fragment's state has been saved, where commit would throw.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.youtube_container, youtubeFragment)
                        .commitAllowingStateLoss();

                // Final copy so the anonymous listener below can use the ID.
                final String vidId = youtubeId;
                youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                        DebugLog.d("You Tube video initialization error: " + result.toString());
                    }


                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player,
                                                        boolean wasRestored) {

                        FlowLogic.shared().youTubePlayer = player;

                        // The flag is still set when fullscreen was entered before the screen was
                        // recreated, so the new player goes straight back to fullscreen.
                        if (FlowLogic.shared().orientationChangingSetFullscreenVideo) {
                            player.setFullscreen(true);
                        }
                        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                            @Override
                            public void onFullscreen(boolean isFullscreen) {
                                // Leaving fullscreen by back goes through the back listener below;
                                // leaving it with the player's own control is handled at the end.
                                if (isFullscreen) {
                                    // The flags are stored in FlowLogic before landscape is
                                    // requested, so they are already in place when the orientation
                                    // changes.
                                    FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT;
                                    FlowLogic.shared().orientationChangingSetFullscreenVideo  = true;

                                    ((MainActivity)FlowLogic.shared().mainActivityDelegate).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                                    // Back while in fullscreen clears the fullscreen flag,
                                    // requests portrait, detaches this listener from the content
                                    // fragment and leaves fullscreen, returning true.
                                    CTABackPressedListener listener = new CTABackPressedListener() {
                                        @Override
                                        public Boolean onBackPressed() {
                                            FlowLogic.shared().orientationChangingSetFullscreenVideo = false;
                                            FlowLogic.shared().orientationChangingFlag = FlowLogic.ORIENTATION_CHANGING_STATE_CONTENT;

                                            ((MainActivity)FlowLogic.shared().mainActivityDelegate).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            ((MainActivity)FlowLogic.shared().mainActivityDelegate).getCurrentContentFragment().ctaBackPressedListener = null;

                                            player.setFullscreen(false);

                                            return true;
                                        }
                                    };
                                    ((MainActivity) FlowLogic.shared().mainActivityDelegate).getCurrentContentFragment().ctaBackPressedListener = listener;
                                } else if (isResumed() && FlowLogic.shared().orientationChangingSetFullscreenVideo) {
                                    // Reached only while the fragment is resumed and the flag is
                                    // set; otherwise the flag is kept, so the fullscreen restore
                                    // on the next initialisation still applies.
                                    FlowLogic.shared().orientationChangingSetFullscreenVideo = false;
                                    ((MainActivity)FlowLogic.shared().mainActivityDelegate).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    ((MainActivity)FlowLogic.shared().mainActivityDelegate).getCurrentContentFragment().ctaBackPressedListener = null;
                                }
                            }
                        });

                        // When the player restored its earlier state, the video isn't loaded
                        // again, so playback is not restarted.
                        if (!wasRestored) {
                            player.loadVideo(vidId);
                        }
                    }
                });
            }
        }

    }

    @Override
    public void refreshContent() {
    }
}
