package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. There is no YouTube player
 * service on this machine: initialize hands the listener a player that keeps the video it is asked
 * to play and reports playback only when a run drives it (playing, paused, position, end), as the
 * service would. It plays nothing itself.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final StandInPlayer mPlayer = new StandInPlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Succeeds at once on the caller's thread and ignores the key, while the YouTube API
        // initializes asynchronously and can fail.
        listener.onInitializationSuccess(this, mPlayer, false);
    }

    public StandInPlayer getStandInPlayer() {
        return mPlayer;
    }

    public static class StandInPlayer implements YouTubePlayer {
        private String videoId;
        private int positionMillis;
        private int durationMillis;
        private PlaybackEventListener playbackEventListener;
        private PlayerStateChangeListener playerStateChangeListener;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoId() {
            return videoId;
        }

        @Override
        public int getCurrentTimeMillis() {
            return positionMillis;
        }

        @Override
        public int getDurationMillis() {
            return durationMillis;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            playerStateChangeListener = listener;
        }

        /** The service reports playback at this position of a video of this length. */
        public void drivePlaying(int positionMillis, int durationMillis) {
            this.positionMillis = positionMillis;
            this.durationMillis = durationMillis;
            playbackEventListener.onPlaying();
        }

        public void drivePaused() {
            playbackEventListener.onPaused();
        }

        public void driveEnded() {
            positionMillis = durationMillis;
            playerStateChangeListener.onVideoEnded();
        }
    }
}
