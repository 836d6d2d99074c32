/*
 * Plays a video from a URL in a BMVideoView that fills a RelativeLayout, and reports its events to
 * the shared player base. The base calls createPlayerView during onCreate. That method registers
 * this activity as the view's play/pause, prepared and completion listener and sets the URI.
 * Preparation then starts playback, and completion ends the ad through onVideoEnded.
 * isPausedOnLeave links onPause and onResume, so onResume restarts only a video that this activity
 * paused itself.
 */
package com.valrebex.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.valrebex.customview.BMVideoView;
import com.valrebex.social.BMSocialSharingManager;

/**
 * Plays the rule's YoutubeLink, a video file url, in a BMVideoView.
 */
public class BMNonYoutubePlayerActivity extends BMVideoPlayerActivity implements
		BMVideoView.PlayPauseListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	private BMVideoView mVideoView;
	private boolean isPausedOnLeave;

	@Override
	protected View createPlayerView() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setId(BMSocialSharingManager.BUTTON_IDS.NONYTLAYOUTID);
		mVideoView = new BMVideoView(this);
		mVideoView.setPlayPauseListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView, params);
		// The URI is set after the listeners, so the prepared and completion callbacks cannot
		// arrive before this activity is registered for them.
		mVideoView.setVideoURI(Uri.parse(mBusinessRules.getYoutubeLink()));
		return layout;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// start goes through BMVideoView, which calls onPlay, so FIRST_PLAY is tracked once
		// preparation is done.
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onVideoEnded();
	}

	/**
	 * The video pauses while the screen is left for another, and goes on when it is shown again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing leaves out the leave that closes the ad. A video that the user already
		// paused stays paused, and because the flag stays false, onResume does not restart it.
		if (!isFinishing() && mVideoView.isPlaying()) {
			mVideoView.pause();
			isPausedOnLeave = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPausedOnLeave) {
			isPausedOnLeave = false;
			mVideoView.start();
		}
	}

	@Override
	protected int getPlaybackPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	protected int getPlaybackDuration() {
		return mVideoView.getDuration();
	}
}
