/*
 * Passes each start and pause call to an optional listener after VideoView has acted on it, which
 * is how the player activity tracks play and pause; with no listener set it behaves as a plain
 * VideoView.
 */
package com.valrebex.customview;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that tells its listener when playback starts and pauses.
 */
public class BMVideoView extends VideoView {

	public interface PlayPauseListener {
		void onPlay();

		void onVideoPause();
	}

	private PlayPauseListener mPlayPauseListener;

	public BMVideoView(Context context) {
		super(context);
	}

	public void setPlayPauseListener(PlayPauseListener playPauseListener) {
		mPlayPauseListener = playPauseListener;
	}

	@Override
	public void start() {
		super.start();
		if (mPlayPauseListener != null) {
			mPlayPauseListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mPlayPauseListener != null) {
			mPlayPauseListener.onVideoPause();
		}
	}
}
