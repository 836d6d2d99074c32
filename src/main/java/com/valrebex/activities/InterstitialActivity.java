/*
 * Shows an MRAID interstitial ad full screen and reports its life cycle to an analytics endpoint.
 * On creation it asks SDKAnalyticsHandler for a GENERATE_VPID value and has
 * ValreBexResourceManager load the MRAID view from the intent's base URL. When that view arrives
 * it is placed in a white root layout, and ready, play-video and close events are sent through
 * trackEvent. mVPID is shared state: trackEvent reads it, and handleResponse replaces it once the
 * GENERATE_VPID answer comes back.
 */
package com.valrebex.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.handler.SDKAnalyticsHandler.TRACKING_TYPE;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDInterstitialActionListener;
import com.valrebex.mraid.MRAIDViewTrackerInf;
import com.valrebex.util.NetworkUtils;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/***
 * 
 * This class is responsible for showing Interstitial Ad 
 * 
 */
public class InterstitialActivity extends BaseActivity implements MRAIDViewTrackerInf,
		MRAIDInterstitialActionListener,HandlerInf {

	private static final String TAG = InterstitialActivity.class.getSimpleName();
	private RelativeLayout mLayout;
	private SDKAnalyticsHandler handler;
	private String mVPID;
	private BusinessRules mBusinessRules;
	private String GUID;
	private ValreBexResourceManager mValreBexResourceManager;
	private String url;
	private OperationResult mOperationResult;
	private BOOMMRAIDView mBoomMraidView;
	/**
	 * Guards finish so that super.finish runs at most once, however many times finish is called.
	 */
	private boolean isFinishCalledOnce;

	/**
	 * The annotation covers the hardware-acceleration window flag set below; passing the same
	 * value as flag and mask turns it on.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Create the root RelativeLayout:
		mLayout = new RelativeLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params);
		mLayout.setBackgroundColor(Color.WHITE);
		setContentView(mLayout);
		// The extras are read without a null check, so the launching intent must carry baseUrl,
		// guid, vpid and a serializable BUSINESSRULES entry.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("baseUrl");
		mBusinessRules = (BusinessRules) getIntent().getSerializableExtra(
				"BUSINESSRULES");
		GUID = bundle.getString("guid");
		mVPID = bundle.getString("vpid");
		mOperationResult = new OperationResult();
		// The VPID request is sent before the view is requested, so events tracked before its
		// answer arrives use the vpid from the intent.
		handler = new SDKAnalyticsHandler(this,TRACKING_TYPE.GENERATE_VPID);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid", GUID));
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler.getUrl(SDKAnalyticsHandler.TRACKING_TYPE.GENERATE_VPID));
		handler.execute();
		setUpView();
		Log.v(TAG, "interstitial Activity on create called ");
	}

	/**
	 * This builds horizontally centred layout params and loads the MRAID view
	 */
	private void setUpView() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				100, 100);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		getView();
	}

	/**
	 * This is used to get view from ValreBexResourceManager
	 */
	private void getView() {
		mValreBexResourceManager = ValreBexResourceManager.getInstance();
		mValreBexResourceManager.getMRAIDView(url, this, null, this);
		// Passes the vpid as it stands now, which is the intent value; handleResponse passes the
		// GENERATE_VPID answer on when it arrives.
		mValreBexResourceManager.setDataTracking(mBusinessRules, mVPID);
	}

	/**
	 * Gives the MRAID code this activity as its context.
	 */
	@Override
	public Activity getContext() {

		return this;
	}

	@Override
	public void viewLoadingFinished(BOOMMRAIDView mraidView) {
		// Clears the root layout first, so a second finished load replaces the earlier view
		// instead of stacking on top of it.
		mLayout.removeAllViews();
		Log.v("Mraid...", "view Loading Finished......");
		mBoomMraidView = mraidView;
		mLayout.addView(mraidView);
		// Ad-ready is reported only after the view is attached, and the click listener then
		// reports play-video on each tap.
		trackEvent(TRACKING_TYPE.INTERSTITIAL_ADREADY);
		
		mraidView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvent(TRACKING_TYPE.INTERSTITIAL_PLAYVIDEO);
			}
		});
	}

	@Override
	public void viewLoadingFailed(BOOMMRAIDView mraidView) {
		// Only logs the failure, so the screen stays an empty white layout until it is closed.
		Logger.e(TAG, "loading view failed");
	}

	@Override
	public void mraidNativeFeaturePlayVideo(String response) {
		// Play-video is tracked before the base class handles the request, so the event goes out
		// even if that handling leaves the activity.
		trackEvent(TRACKING_TYPE.INTERSTITIAL_PLAYVIDEO);
		baseMraidNativeFeaturePlayVideo(response, mBusinessRules);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void handleResponse(OperationResult operationResult) {
		if (operationResult != null && operationResult.getTrackingType() != null) {
			switch (operationResult.getTrackingType()) {
			// Casts the result to String and replaces mVPID; later trackEvent calls and the
			// resource manager's data tracking both use the new value.
			case GENERATE_VPID: {
				mVPID = (String) operationResult.getResult();
				mValreBexResourceManager.setDataTracking(mBusinessRules, mVPID);
				break;
			}

			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		if (!isFinishCalledOnce) {
			isFinishCalledOnce = true;
			super.finish();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// isFinishing is true only when the activity is closing, so a close event is not sent when
		// the ad is merely moved to the background.
		if (isFinishing()) {
			trackEvent(TRACKING_TYPE.INTERSTITIAL_CLOSE);
		}
	}

	/**
	 * this is used to track each and every event of Interstitial Activity
	 * @param trackingType the event to report
	 */
	private void trackEvent(TRACKING_TYPE trackingType) {
		// An empty string is sent as the callback parameter when the business rules have no
		// callback URL.
		String callBackUrl ="";
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Each event builds a new handler and stores it in the handler field in place of the
		// previous one, including the one from onCreate.
		handler = new SDKAnalyticsHandler(this,trackingType);
		// Starts from the shared base pairs for mBusinessRules and the current mVPID; every call
		// needs mBusinessRules to be non-null, since its getters are called directly.
		ArrayList<BasicNameValuePair> alBasicNameValuePair = NetworkUtils.getBaseNameValuePairs(
				mBusinessRules, mVPID);
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid",mBusinessRules.getBoomguid()));
		alBasicNameValuePair.add(new BasicNameValuePair("platform","mobile"));
		alBasicNameValuePair.add(new BasicNameValuePair("fre",mBusinessRules.getFreqCapValue()));
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID",android_id));
		alBasicNameValuePair.add(new BasicNameValuePair("msdk","Y"));
		
		if(mBusinessRules.getCallbackurl() !=null)
		{
			callBackUrl = mBusinessRules.getCallbackurl(); 
			
		}
		alBasicNameValuePair.add(new BasicNameValuePair("callback",callBackUrl));
		alBasicNameValuePair.add(new BasicNameValuePair("type","interstitial"));
		
		
		// Adds one flag pair named after the event, for example close=Y for INTERSTITIAL_CLOSE;
		// types not listed add no flag but still send the common pairs.
		switch (trackingType) {
		case INTERSTITIAL_ADREADY:
			alBasicNameValuePair.add(new BasicNameValuePair("adready","Y"));
			break;
		case INTERSTITIAL_CALENDER:
			alBasicNameValuePair.add(new BasicNameValuePair("calender","Y"));
			break;
		case INTERSTITIAL_CALL:
			alBasicNameValuePair.add(new BasicNameValuePair("call","Y"));
			break;
		case INTERSTITIAL_CLICKTHROUGH:
			alBasicNameValuePair.add(new BasicNameValuePair("clickthrough","Y"));
			break;
		case INTERSTITIAL_CLOSE:
			alBasicNameValuePair.add(new BasicNameValuePair("close","Y"));
			break;
		case INTERSTITIAL_OPEN:
			alBasicNameValuePair.add(new BasicNameValuePair("open","Y"));
			break;
		case INTERSTITIAL_PLAYVIDEO:
			alBasicNameValuePair.add(new BasicNameValuePair("playvideo","Y"));
			break;
		case INTERSTITIAL_SMS:
			alBasicNameValuePair.add(new BasicNameValuePair("sms","Y"));
			break;
		case INTERSTITIAL_STOREPICTURE:
			alBasicNameValuePair.add(new BasicNameValuePair("storepicture","Y"));
			break;
		default:
			break;
		}
		
		
		handler.setRequestParameter(alBasicNameValuePair);
		// The endpoint URL is chosen by the tracking type, so each event type is sent to its own
		// address.
		handler.setUrl(handler.getUrl(trackingType));
		handler.execute();
}

	@Override
	protected void onDestroy() {
		// The MRAID view exists only if loading finished, so it is cleared only when it is set,
		// and before super.onDestroy runs.
		if (mBoomMraidView != null) {
			mBoomMraidView.clearView();
		}
		super.onDestroy();
	}
	
}
