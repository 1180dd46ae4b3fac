// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the reason passed to
// OnInitializedListener.onInitializationFailure (the stand-in player never fails to initialize).
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
