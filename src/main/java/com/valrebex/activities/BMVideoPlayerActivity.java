/*
 * Runs one video ad on top of a player view that a subclass builds. onCreate reads the rules and
 * the reward flags, requests a VPID, stacks the player view under the buttons in a black
 * RelativeLayout and starts a poll. Each poll passes the subclass's position and duration to
 * onProgress, which sends one-time events through mTrackedOnce and switches the close and
 * annotation buttons. Every event goes through trackEvent with the VPID that handleResponse
 * stores. finish stops the poll.
 */
package com.valrebex.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.handler.SDKAnalyticsHandler.TRACKING_TYPE;
import com.valrebex.social.BMSocialSharingManager;
import com.valrebex.social.BMSocialSharingManager.BUTTON_IDS;
import com.valrebex.social.BMSocialSharingManager.SOCIAL_PLATFORMS;
import com.valrebex.util.NetworkUtils;
import com.valrebex.util.Util;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.http.message.BasicNameValuePair;

/**
 * The body that the native and the YouTube player share: VPID, tracking, buttons, reward and
 * result. A subclass supplies the video view, reports playback to onPlay, onVideoPause and
 * onVideoEnded, and answers the position and duration that are polled for progress.
 */
public abstract class BMVideoPlayerActivity extends BaseActivity implements HandlerInf,
		View.OnClickListener {

	/**
	 * The poll step in milliseconds; quartiles, the skip time and the annotation window are only
	 * as precise as this step.
	 */
	private static final int PROGRESS_INTERVAL = 500;
	protected BusinessRules mBusinessRules;
	private boolean isReward;
	private boolean isRewardAlreadyGiven;
	private boolean isVideoEnded;
	private String mVPID;
	private RelativeLayout mLayout;
	private Button mCloseButton;
	private Button mAnnotationButton;
	/**
	 * Holds the events that may go out at most once per activity; EnumSet.add returns false for a
	 * type that is already present.
	 */
	private final EnumSet<TRACKING_TYPE> mTrackedOnce = EnumSet.noneOf(TRACKING_TYPE.class);
	/**
	 * Bound to the thread that runs onCreate, so the poll runs on the main thread and may change
	 * the buttons.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Reposts itself after each run, so polling goes on until finish removes it.
	 */
	private final Runnable mProgressRunnable = new Runnable() {

		@Override
		public void run() {
			onProgress(getPlaybackPosition(), getPlaybackDuration());
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	protected abstract View createPlayerView();

	/** position in milliseconds */
	protected abstract int getPlaybackPosition();

	/** duration in milliseconds */
	protected abstract int getPlaybackDuration();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rules must be read first, because trackEvent below and the subclass's
		// createPlayerView both use mBusinessRules.
		mBusinessRules = (BusinessRules) getIntent().getSerializableExtra("BUSINESSRULES");
		isReward = getIntent().getBooleanExtra("IS_REWARD", false);
		isRewardAlreadyGiven = getIntent().getBooleanExtra("isRewardAlreadyGiven", false);
		// Sent while mVPID is still null, and so is every event that goes out before
		// handleResponse stores the VPID.
		trackEvent(TRACKING_TYPE.GENERATE_VPID);

		mLayout = new RelativeLayout(this);
		mLayout.setBackgroundColor(Color.BLACK);
		setContentView(mLayout);
		// The player view is added before the buttons, so the RelativeLayout draws the buttons
		// above it.
		mLayout.addView(createPlayerView(), new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mCloseButton = addButton(BUTTON_IDS.CLOSE_BTN_ID, "Close", Color.DKGRAY,
				RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);
		// Stays hidden until onProgress reaches the skip time or the video ends.
		mCloseButton.setVisibility(View.GONE);
		mAnnotationButton = addButton(BUTTON_IDS.ANNOTATION_BTN_ID,
				mBusinessRules.getAnnotationTitle(), Color.rgb(0, 121, 107),
				RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
		mAnnotationButton.setVisibility(View.GONE);
		if (mBusinessRules.isSocialSharing()) {
			// The share buttons are kept in no field; onClick tells them apart by their ids.
			addButton(BUTTON_IDS.FACEBBOK_BTN_ID, "Facebook", Color.rgb(59, 89, 152),
					RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT);
			addButton(BUTTON_IDS.TWITTER_BTN_ID, "Twitter", Color.rgb(21, 101, 192),
					RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
			addButton(BUTTON_IDS.GPLUS_BTN_ID, "Google+", Color.rgb(198, 40, 40),
					RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		mHandler.post(mProgressRunnable);
	}

	/**
	 * Builds a white-text button tinted with color, sized to its content and placed by each
	 * RelativeLayout rule given, e.g. ALIGN_PARENT_TOP with ALIGN_PARENT_RIGHT for the top-right
	 * corner. mLayout must already exist.
	 */
	private Button addButton(int id, String text, int color, int... rules) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		// a tint keeps the pressed state of the platform's button background
		button.setBackgroundTintList(ColorStateList.valueOf(color));
		button.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		for (int rule : rules) {
			params.addRule(rule);
		}
		mLayout.addView(button, params);
		return button;
	}

	@Override
	public void onClick(View view) {
		// switch needs the BUTTON_IDS values to be compile-time constants; any other id is
		// ignored.
		switch (view.getId()) {
		case BUTTON_IDS.CLOSE_BTN_ID:
			finish();
			break;
		case BUTTON_IDS.FACEBBOK_BTN_ID:
			share(SOCIAL_PLATFORMS.FACEBOOK, TRACKING_TYPE.FACEBOOK);
			break;
		case BUTTON_IDS.TWITTER_BTN_ID:
			share(SOCIAL_PLATFORMS.TWITTER, TRACKING_TYPE.TWITTER);
			break;
		case BUTTON_IDS.GPLUS_BTN_ID:
			share(SOCIAL_PLATFORMS.GOOGLE_PLUS, TRACKING_TYPE.GOOGLE_PLUS);
			break;
		case BUTTON_IDS.ANNOTATION_BTN_ID:
			// Opens the annotation link in whatever activity handles ACTION_VIEW for it, then
			// tracks the click.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(mBusinessRules.getAnnotationLink())));
			trackEvent(TRACKING_TYPE.ANNOTATION_CLICK);
			break;
		}
	}

	private void share(SOCIAL_PLATFORMS platform, TRACKING_TYPE trackingType) {
		new BMSocialSharingManager(this, mBusinessRules).shareTextUrl(platform);
		trackEvent(trackingType);
	}

	/**
	 * Quartiles, the callback fire time, the skip time and the annotation window, from the
	 * playback position.
	 */
	private void onProgress(int position, int duration) {
		// Duration stays 0 until the player knows it, so the quartiles wait and nothing is divided
		// by zero.
		if (duration > 0) {
			// The long product cannot overflow. For example, 30000 ms of 100000 ms gives 30, which
			// fires only WATCH_T25. The checks are independent, so a jump from 20 to 80 fires all
			// three in one poll.
			long percent = position * 100L / duration;
			if (percent >= 25) {
				trackOnce(TRACKING_TYPE.WATCH_T25);
			}
			if (percent >= 50) {
				trackOnce(TRACKING_TYPE.WATCH_T50);
			}
			if (percent >= 75) {
				trackOnce(TRACKING_TYPE.WATHCH_T75);
			}
		}
		float seconds = position / 1000f;
		// A fire time of 0 or less turns this event off. At 12.5 s with a fire time of 12 it
		// fires, once.
		if (mBusinessRules.getCallbackfiretime() > 0
				&& seconds >= mBusinessRules.getCallbackfiretime()) {
			trackOnce(TRACKING_TYPE.CALLBACK_FIRETIME_END);
		}
		// Nothing here hides the close button again once it is shown; with a skip time of 0 it
		// appears on the first poll.
		if (mBusinessRules.isSkip() && seconds >= mBusinessRules.getSkiptime()) {
			mCloseButton.setVisibility(View.VISIBLE);
		}
		// The window is half-open. With a start of 5 and a finish of 10, the button shows from 5.0
		// s and hides at 10.0 s; a finish not above the start never shows it.
		boolean isAnnotationTime = seconds >= mBusinessRules.getAnnotationStartTime()
				&& seconds < mBusinessRules.getAnnotationFinishTime();
		mAnnotationButton.setVisibility(isAnnotationTime ? View.VISIBLE : View.GONE);
	}

	public void onPlay() {
		// Play may be reported many times, once for each start, but only the first report counts.
		trackOnce(TRACKING_TYPE.FIRST_PLAY);
	}

	public void onVideoPause() {
		trackEvent(TRACKING_TYPE.VIDEO_PAUSE);
	}

	public void onVideoEnded() {
		// Set before finish, so finish tracks no skip and the result reports true.
		isVideoEnded = true;
		trackEvent(TRACKING_TYPE.WATHC_T100);
		mCloseButton.setVisibility(View.VISIBLE);
		// The reward goes out only for reward ads the caller has not already paid, at most once,
		// with the rule's value as the points.
		if (isReward && !isRewardAlreadyGiven) {
			OperationResult operationResult = new OperationResult();
			operationResult.setResult(mBusinessRules);
			ValreBexResourceManager.getInstance().triggerVideoTrackEvent(operationResult,
					OperationResult.OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED,
					mBusinessRules.getValue());
		}
		finish();
	}

	/**
	 * Closed before the end counts as a skip; the result tells the caller whether the video
	 * played to its end.
	 */
	@Override
	public void finish() {
		// Stops a second finish, such as a close click after the end, from sending the skip event
		// or setting the result again.
		if (isFinishing()) {
			return;
		}
		mHandler.removeCallbacks(mProgressRunnable);
		if (!isVideoEnded) {
			trackEvent(TRACKING_TYPE.SKIP_VIEW);
		}
		// RESULT_OK is returned either way; the "demographic" extra tells whether the end was
		// reached.
		setResult(RESULT_OK, new Intent().putExtra("demographic", isVideoEnded));
		super.finish();
	}

	private void trackOnce(TRACKING_TYPE trackingType) {
		if (mTrackedOnce.add(trackingType)) {
			trackEvent(trackingType);
		}
	}

	/**
	 * Each event gets a new SDKAnalyticsHandler carrying the rule's base pairs and the fixed SDK
	 * pairs, sent to the URL that the handler picks for that type.
	 */
	private void trackEvent(TRACKING_TYPE trackingType) {
		SDKAnalyticsHandler handler = new SDKAnalyticsHandler(this, trackingType);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = NetworkUtils.getBaseNameValuePairs(
				mBusinessRules, mVPID);
		String callbackUrl = mBusinessRules.getCallbackurl();
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid", mBusinessRules.getBoomguid()));
		alBasicNameValuePair.add(new BasicNameValuePair("platform", "mobile"));
		alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y"));
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID",
				Util.getDeviceID(this)));
		// A missing callback URL is sent as an empty value rather than left out.
		alBasicNameValuePair.add(new BasicNameValuePair("callback",
				callbackUrl == null ? "" : callbackUrl));
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler.getUrl(trackingType));
		handler.execute();
	}

	@Override
	public void handleResponse(OperationResult operationResult) {
		// Only the VPID answer is used; answers for other events change nothing here.
		if (operationResult.getTrackingType() == TRACKING_TYPE.GENERATE_VPID) {
			mVPID = (String) operationResult.getResult();
		}
	}
}
