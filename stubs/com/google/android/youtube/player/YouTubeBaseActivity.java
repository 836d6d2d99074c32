package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which hosts a
 * YouTubePlayerView. The YouTube player service is not on this machine.
 */
public class YouTubeBaseActivity extends Activity {
}
