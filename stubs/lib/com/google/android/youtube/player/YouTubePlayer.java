// Stand-in for the YouTube Android Player API's YouTubePlayer (a player; plays nothing): it keeps
// the loaded video id and the fullscreen state and tells the fullscreen listener when that state
// changes. getVideoId() and isFullscreen() are the stand-in's own, for tests.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void release();

    /** Stand-in only: the id last given to loadVideo, or null. */
    String getVideoId();

    /** Stand-in only: the fullscreen state. */
    boolean isFullscreen();
}
