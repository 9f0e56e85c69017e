/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer and its nested interfaces; the
 * player itself is the one a stand-in YouTubePlayerView hands out.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setShowFullscreenButton(boolean show);

    /** Starts the video at timeMillis. */
    void loadVideo(String videoId, int timeMillis);

    /** The position in ms: the start given to loadVideo plus the time since. */
    int getCurrentTimeMillis();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
