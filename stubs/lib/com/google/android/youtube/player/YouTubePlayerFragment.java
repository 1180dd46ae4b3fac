// Stand-in for the YouTube Android Player API's YouTubePlayerFragment: a Fragment (its view is an
// empty FrameLayout) whose initialize answers onInitializationSuccess, posted on the main looper,
// with a new player that plays nothing (wasRestored false); see YouTubePlayer.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The developer key is ignored here; the real fragment uses it with the YouTube service and
     * can report onInitializationFailure.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, new Player(), false);
            }
        });
    }

    private static class Player implements YouTubePlayer {
        private String videoId = null;
        private boolean fullscreen = false;
        private OnFullscreenListener fullscreenListener = null;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        /**
         * Only drops the listener, so this player still works afterwards, unlike a released real
         * player.
         */
        @Override
        public void release() {
            fullscreenListener = null;
        }

        @Override
        public String getVideoId() {
            return videoId;
        }

        @Override
        public boolean isFullscreen() {
            return fullscreen;
        }
    }
}
