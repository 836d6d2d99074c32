/*
 * Plays the rule's YouTube video in a YouTubePlayerView that initialize connects to the player
 * service. On success the player gets this activity as its playback and state listener and loads
 * the video id. Playing and paused go to the base's onPlay and onVideoPause, and the inherited
 * public onVideoEnded matches the state listener's end callback.
 */
package com.valrebex.activities;

import android.view.View;

import com.valrebex.social.BMSocialSharingManager;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the rule's YoutubeId in a YouTubePlayerView.
 */
public class BMYouTubePlayerViewActivity extends BMVideoPlayerActivity implements
		YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener,
		YouTubePlayer.PlayerStateChangeListener {

	/** the SDK holds no developer key of its own */
	private static final String DEVELOPER_KEY = "";
	/** null until the player service hands over the player */
	private YouTubePlayer mPlayer;

	@Override
	protected View createPlayerView() {
		YouTubePlayerView youTubePlayerView = new YouTubePlayerView(this);
		youTubePlayerView.setId(BMSocialSharingManager.BUTTON_IDS.YOUTUBEVIEW);
		youTubePlayerView.initialize(DEVELOPER_KEY, this);
		return youTubePlayerView;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		mPlayer = player;
		player.setPlaybackEventListener(this);
		player.setPlayerStateChangeListener(this);
		player.loadVideo(mBusinessRules.getYoutubeId());
	}

	@Override
	public void onPlaying() {
		onPlay();
	}

	@Override
	public void onPaused() {
		onVideoPause();
	}

	@Override
	protected int getPlaybackPosition() {
		// Until the player arrives, position and duration read as 0, so the base's poll skips the
		// quartiles instead of failing.
		return mPlayer == null ? 0 : mPlayer.getCurrentTimeMillis();
	}

	@Override
	protected int getPlaybackDuration() {
		return mPlayer == null ? 0 : mPlayer.getDurationMillis();
	}
}
