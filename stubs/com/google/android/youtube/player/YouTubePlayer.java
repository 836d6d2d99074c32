package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player interface, with the members the SDK uses.
 */
public interface YouTubePlayer {

    interface Provider {
    }

    /**
     * Lacks the YouTube API's onInitializationFailure.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();
    }

    interface PlayerStateChangeListener {
        void onVideoEnded();
    }

    void loadVideo(String videoId);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
