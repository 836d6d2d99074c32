/*
 * Shows an offer list web page inside an MRAID view and reacts to the page's callbacks by
 * launching the chosen campaign (video player, interstitial, external browser or store link),
 * sending tracking requests and reporting outcomes to the resource manager. onCreate reads the
 * guid and business rules from the intent, starts a VPID request, then builds the offer list URL
 * and asks the resource manager for the view, which is attached only in viewLoadingFinished.
 * submitButton is the main entry point: it parses the offer JSON into mBusinessRules and branches
 * on the campaign type. The fields mBusinessRules, mVideoCampaignGUID, isSurvey,
 * mCurrentBrandliftBusinessRule and playedAdvCampaignGUID link submitButton, onActivityResult and
 * handleResponse. JavaScript goes back to the page through loadURLInBrowser, which needs mraidView
 * to be set.
 */
package com.valrebex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.common.Constants;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.framework.dto.OperationResult.OPERATIONAL_RESULT_MESSAGES;
import com.valrebex.framework.network.NetworkReachability;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.BusinessRules.CAMPAIGN_TYPE;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.handler.SDKAnalyticsHandler.TRACKING_TYPE;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDOfferListListener;
import com.valrebex.mraid.MRAIDViewTrackerInf;
import com.valrebex.util.NetworkUtils;
import com.valrebex.util.Util;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class BMOfferlistActivity extends BaseActivity implements
		HandlerInf, MRAIDViewTrackerInf, MRAIDOfferListListener {

	public static final String TAG = "BMOfferlistActivity";
	public static final String MOBILE = "mobile";
	public static final String BRAND = "brand";
	/**
	 * Sent as the "type" parameter by the brandlift, demographic and brandlift-checking requests.
	 */
	public static final String VALUE_ZEO = "0";
	/**
	 * Compared case-insensitively with the result of a BRANDLIFT_CHECKING response to decide
	 * whether a brandlift follows.
	 */
	public static final String SURVEYTRUE = "surveytrue";
	private WebView mBrowser;
	private BOOMMRAIDView mraidView;
	private LinearLayout mLayout;
	public static final String ANDROID_FUNCTION = "AndroidFunction";
	/**
	 * Holds a placeholder until init replaces it with the "guid" intent extra, before initUI
	 * builds the URL.
	 */
	private String GUID = "guid";
	/**
	 * submitButton matches these against getNonVideoCampaign_Type() with case-sensitive equals,
	 * and matches NON_YOUTUBE against the YouTube id; launchSurveyPage compares NON_YOUTUBE
	 * ignoring case.
	 */
	private final String NON_YOUTUBE = "NonYoutube";
	private final String INSTAGRAM = "Instagram";
	private final String SLIDESHARE = "SlideShare";
	private final String BLOG = "Blog";
	private final String INSTALL = "Install";
	private final String SURVEY = "Survey";
	private final String WEBSITE = "Website";
	private final String SIGNUP = "Signup";
	private final String PURCHASE = "Purchase";

	/**
	 * Replaced by every tracking method, so it refers only to the most recently started request.
	 */
	private SDKAnalyticsHandler handler;
	/**
	 * Set by trackEvent whenever it gets a model; sendAnalyticsToDeveoper attaches it as the
	 * result, so trackEvent must run before that report.
	 */
	private BusinessRules mCurrentTrackingBusinessRule;

	/**
	 * Filled by handleResponse when the GENERATE_VPID response arrives; until then the survey,
	 * brandlift and demographic requests leave out the vpid pair.
	 */
	private String mVPID;
	/**
	 * Starts as a SUCCESS result in init, but handleResponse replaces it with each response
	 * object, so later points and error writes go into the latest response.
	 */
	private OperationResult mOperationResult;
	private ValreBexResourceManager valreBexResourceManager;
	private Dialog dialog;

	/**
	 * Set by surveyPoints; terminalEnd reports it, and submitButton copies it into a survey rule
	 * after launching the player.
	 */
	int mRewardsPoint;
	String mGameCampaignGUID;
	private String countryCode = "countryCode";
	/**
	 * Parent question id from surveyPoints; trackSurveyProgress sends it as qid and then moves it
	 * on to the next question id.
	 */
	private int currentQuestionId;
	private int version;
	/**
	 * Key of the current campaign: the game campaign GUID, or the video campaign id when that is
	 * empty; brandliftvideocampaignid can also overwrite it.
	 */
	public String mVideoCampaignGUID;

	/**
	 * Rule whose follow-up step (brandlift, survey or thank-you) onActivityResult and
	 * handleResponse decide after a video.
	 */
	private BusinessRules mCurrentBrandliftBusinessRule;

	/**
	 * Set by submitButton for offers with an option id or of type Survey, and cleared only in
	 * terminalEnd; while set, the show methods first call thankyou() on the page.
	 */
	private boolean isSurvey;

	private BusinessRules mBusinessRules;

	/**
	 * Campaign keys launched by this activity instance; a repeat launch reports zero points and
	 * passes isRewardAlreadyGiven. The list lives only in memory, so it starts empty whenever the
	 * activity is created.
	 */
	private ArrayList<String> playedAdvCampaignGUID;

	/**
	 * Game campaign GUID captured in onActivityResult, used to call nextBrandlift when a brandlift
	 * check succeeds outside a survey.
	 */
	private String mGCGUID;

	private boolean isAdViewCallbackGiven;

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// init must run first, because initUI reads GUID and uses valreBexResourceManager, and
		// init assigns both.
		init();

		initUI();

	}

	/**
	 * Shows a full-screen black layout as a placeholder; viewLoadingFinished swaps the MRAID view
	 * in once it has loaded.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		mLayout = new LinearLayout(this);
		mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.setBackgroundColor(Color.BLACK);
		setContentView(mLayout);

		String deviceID = Util.getDeviceID(BMOfferlistActivity.this);
		String useragent = Util.getUseragent(this);
		String ipAddress = Util.getIpAddress();
		String app_bundle = Util.getAppBundle(this);
		String countryId = Util.getCountryCode(BMOfferlistActivity.this);
		// The country code is upper-cased before it goes into both the logged and the loaded URL.
		countryId = countryId.toUpperCase();
		Logger.e(TAG, "GUID-" + GUID);
		Logger.e(TAG, "URL--"
				+ "https://offers.example/alpha/offerlist/assets/MraidOfferList_V1.0/index.html?boomid=" + GUID + "&"
				+ "countrycode" + "=" + countryId + "&" + "version" + "=" + "3.0"
				+ "&" + "device_ifa" + "=" + deviceID + "&" + "device_ua" + "="
				+ useragent + "&" + "ip_addr" + "=" + ipAddress + "&"
				+ "app_bundle" + "=" + app_bundle);

		// The query string carries the guid, country code, a fixed version 3.0, device id, user
		// agent, IP address and app bundle, appended as Util returns them.
		final String url = "https://offers.example/alpha/offerlist/assets/MraidOfferList_V1.0/index.html?boomid="
				+ GUID + "&" + "countrycode" + "="
				+ countryId + "&" + "version"
				+ "=" + "3.0" + "&" + "device_ifa" + "=" + deviceID + "&"
				+ "device_ua" + "=" + useragent + "&" + "ip_addr" + "="
				+ ipAddress + "&" + "app_bundle" + "=" + app_bundle;

		// The activity is passed for two parameters; it implements MRAIDViewTrackerInf and
		// MRAIDOfferListListener, whose callbacks below receive the view and the page events.
		valreBexResourceManager.getMRAIDView(url, this, this, null);

	}

	private void init() {
		// The launching intent must carry extras; getExtras() returns null otherwise, and this
		// line then throws.
		GUID = getIntent().getExtras().getString("guid");
		mBusinessRules = (BusinessRules) getIntent().getSerializableExtra(
				"BUSINESSRULES");

		mOperationResult = new OperationResult();

		mOperationResult.setOperationalCode(OperationResult.SUCCESS);

		// Starts the VPID request; handleResponse stores the answer in mVPID under GENERATE_VPID.
		// Tracking calls made before it arrives send no VPID.
		handler = new SDKAnalyticsHandler(this, TRACKING_TYPE.GENERATE_VPID);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid",
				GUID));
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler.getUrl(TRACKING_TYPE.GENERATE_VPID));
		handler.execute();

		// Must be assigned before initUI, which calls getMRAIDView on it.
		valreBexResourceManager = ValreBexResourceManager.getInstance();

		playedAdvCampaignGUID = new ArrayList<String>();
	}

	public Activity getContext() {
		return this;
	}

	/**
	 * Replaces the placeholder with the loaded view and keeps a reference to it; loadURLInBrowser
	 * injects JavaScript through that reference.
	 */
	public void viewLoadingFinished(BOOMMRAIDView mraidView) {
		mLayout.removeAllViews();
		mLayout.addView(mraidView);
		this.mraidView = mraidView;
	}

	/**
	 * Only logs; the black placeholder stays and mraidView stays null.
	 */
	public void viewLoadingFailed(BOOMMRAIDView mraidView) {
		Logger.e(TAG, "viewLoadingFailed");

	}

	@Override
	public void fetchUrl(String URL) {
		// Hands the URL to whichever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if none does.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);
	}

	/**
	 * Acts only while a survey is in progress. It builds a fresh SURVEY rule from the reward and
	 * game campaign GUID saved by surveyPoints, tracks it, reports POINTS_REVEALED and clears
	 * isSurvey, so a second call does nothing. Example: after surveyPoints("50", "4", "g1"), this
	 * reports 50 points for g1.
	 */
	@Override
	public void terminalEnd(String data) {
		if(isSurvey)
		{
			Logger.v(TAG, "terminalEnd");
		
			BusinessRules model = new BusinessRules();
			model.setValue(mRewardsPoint);
			model.setGameCampaignGUID(mGameCampaignGUID);
			model.setCampaignType(CAMPAIGN_TYPE.SURVEY);
			model.setNonVideoCampaign_Type(SURVEY);
			trackEvent(TRACKING_TYPE.SURVEY, model);
			
			// sendAnalyticsToDeveoper sets the result again from mCurrentTrackingBusinessRule,
			// which trackEvent has just set to this same model.
			mOperationResult.setResult(model);
			mOperationResult.setPoints(mRewardsPoint);
			sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
			isSurvey = false;
		}
	}

	@Override
	public void CloseSurveyPopupPage() {
		// With no dialog, or one already hidden, nothing happens.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void closeOfferlist() {
		finish();

	}

	@Override
	public void demographicssumbit(String DemType, String Option) {
		Logger.v(TAG, "demographicssumbit Option ::" + Option);
		Logger.v(TAG, "demographicssumbit DemType ::" + DemType);
		// The answer is recorded against mVideoCampaignGUID, which is whatever submitButton or
		// brandliftvideocampaignid set last.
		trackDemographicQuestion(DemType, Option, mVideoCampaignGUID);
	}

	@Override
	public void mraidNativeFeaturePlayVideo(String response) {
		Logger.e(TAG, "mraidNativeFeaturePlayVideo ");
		baseMraidNativeFeaturePlayVideo(response);

		Logger.v(TAG, response);

	}

	@Override
	public void offerlistLoaded() {
		Logger.v(TAG, "offerlistLoaded....");
		
		// Uses the rules from the launching intent; the IMPRESSION case in trackEvent rebuilds the
		// parameter list, so the model only sets mCurrentTrackingBusinessRule.
		trackEvent(TRACKING_TYPE.IMPRESSION, mBusinessRules);

	}

	/**
	 * Empty or unparseable numbers keep the previous values. For example, rewards "abc" leaves
	 * mRewardsPoint as it was. The GUID is stored as given, even when null.
	 */
	@Override
	public void surveyPoints(String rewards, String parentQuestionId,
			String gameCampaignGUID) {
		if (!TextUtils.isEmpty(rewards)) {
			try {
				mRewardsPoint = Integer.parseInt(rewards);
			} catch (NumberFormatException e) {
			}
		}
		if (!TextUtils.isEmpty(parentQuestionId)) {
			try {
				currentQuestionId = Integer.parseInt(parentQuestionId);
			} catch (NumberFormatException e) {
			}
		}
		mGameCampaignGUID = gameCampaignGUID;
		Logger.v(TAG, "surveyPoints : rewards - " + rewards);
		Logger.v(TAG, "surveyPoints : parentQuestionId - " + parentQuestionId);
		Logger.v(TAG, "surveyPoints : mGameCampaignGUID - " + gameCampaignGUID);

	}

	/**
	 * Receives the chosen offer as JSON from the page. Offline, it reports NETWORK_ERROR with
	 * AD_FAILED and launches nothing. Any exception while parsing or launching becomes
	 * INTERNAL_ERROR with AD_FAILED; for example, empty JSON makes Gson return null, and the next
	 * line then throws.
	 */
	@Override
	public void submitButton(String data) {

		Logger.v(TAG, data);

		NetworkReachability reachability = new NetworkReachability();

		boolean isConnected = reachability.isNetworkAvailable(this);
		if (!isConnected) {
			mOperationResult.setErrorInfo(ERROR_TYPE.NETWORK_ERROR);

			sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.AD_FAILED);

			return;
		}

		try {
			mBusinessRules = new Gson().fromJson(data, BusinessRules.class);

			// The activity's guid fills in a missing boomguid, so tracking can still identify the
			// placement.
			if (mBusinessRules.getmBoomguid() == null) {
				mBusinessRules.setmBoomguid(GUID);
			}

			mVideoCampaignGUID = mBusinessRules.getGameCampaignGUID();

			if (TextUtils.isEmpty(mVideoCampaignGUID)) {
				mVideoCampaignGUID = mBusinessRules.getVideoCampaignId();
			}

			// A campaign already launched by this instance earns zero points; the first tap on
			// offer X reports its value, and a second tap reports 0.
			if (playedAdvCampaignGUID.contains(mVideoCampaignGUID)) {
				mOperationResult.setPoints(0);
			} else {
				mOperationResult.setPoints(mBusinessRules.getValue());
			}

			// A non-empty option id marks a survey or brandlift offer. When the rule has a survey,
			// the page is moved on, the player is started and the rule's value becomes the reward
			// saved by surveyPoints. Survey progress is tracked for every offer with an option id.
			if (!TextUtils.isEmpty(mBusinessRules.getOptionId())) {
				mCurrentBrandliftBusinessRule = mBusinessRules;
				isSurvey = true;
				if (mCurrentBrandliftBusinessRule.getSurvey() != null) {
					this.loadJSSurvey();
					this.launchSurveyPage(mBusinessRules);
					mBusinessRules.setValue(mRewardsPoint);
				}

				this.trackSurveyProgress(mBusinessRules);
			}

			// && binds tighter than ||, so this branch runs for type "Mraid" with any URL, or for
			// any offer whose MRAID URL is non-empty, whatever its type.
			if (!TextUtils.isEmpty(mBusinessRules.getNonVideoCampaign_Type())
					&& mBusinessRules.getNonVideoCampaign_Type()
							.equals("Mraid")
					|| !TextUtils.isEmpty(mBusinessRules.getMraid_URL())) {
				String url = mBusinessRules.getMraid_URL();
				Intent mraidIntent = new Intent(BMOfferlistActivity.this,
						InterstitialActivity.class);
				mraidIntent.putExtra("isInterstitialLaunchedFromOfferlist",
						true);
				mraidIntent.putExtra("BUSINESSRULES", mBusinessRules);
				mraidIntent.putExtra("guid", GUID);
				mraidIntent.putExtra("vpid", mVPID);
				mraidIntent.putExtra("baseUrl", url);

				startActivity(mraidIntent);
				// Points are revealed only on the first launch of this campaign key.
				if (!playedAdvCampaignGUID.contains(mVideoCampaignGUID)) {
					sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
				}

			} else if (Util.isYoutubeVideo(mBusinessRules)) {

				// The rule is kept as the brandlift rule, which onActivityResult and
				// handleResponse read.
				boolean playerLaunchedFromOfferlist = true;
				boolean isRewardAlreadyGiven = playedAdvCampaignGUID
						.contains(mVideoCampaignGUID);
				Util.showVideoPlayerYT(this, mBusinessRules,
						playerLaunchedFromOfferlist, isRewardAlreadyGiven);

				mCurrentBrandliftBusinessRule = mBusinessRules;

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(
							INSTAGRAM)) {
				// Instagram, SlideShare and Purchase check the saved prefs flag before setting it,
				// so an offer availed in an earlier session also reports zero points.
				boolean isRewardRev = Util.isOfferAlreadyAvailed(
						BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID());
				if (isRewardRev) {
					mOperationResult.setPoints(0);
				}
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");
				showInstagram(mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(
							SLIDESHARE)) {
				boolean isRewardRev = Util.isOfferAlreadyAvailed(
						BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID());
				if (isRewardRev) {
					mOperationResult.setPoints(0);
				}
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");
				showSlideshare(mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(PURCHASE)) 
			{
				boolean isRewardRev = Util.isOfferAlreadyAvailed(
						BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID());
				if (isRewardRev) {
					mOperationResult.setPoints(0);
				}
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");
				showPurchase(mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(BLOG)) {
				// Blog does the same check but writes the flag only after showBlog returns.
				boolean isRewardRev = Util.isOfferAlreadyAvailed(
						BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID());
				if (isRewardRev) {
					mOperationResult.setPoints(0);
				}
				showBlog(mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(INSTALL)) {
				// Install does no availed check, and showApp sends no tracking event and no
				// POINTS_REVEALED.
				showApp(mBusinessRules.getNonVideoCampaign_AndroidUrl(),
						mBusinessRules);
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");
			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type()
							.equals(SURVEY)) {
				boolean playerLaunchedFromOfferlist = true;
				// Survey offers set isSurvey, so terminalEnd will later report the survey points.
				isSurvey = true;
				boolean isRewardAlreadyGiven = playedAdvCampaignGUID
						.contains(mVideoCampaignGUID);
				Util.showVideoPlayerYT(this, mBusinessRules,
						playerLaunchedFromOfferlist, isRewardAlreadyGiven);
				Util.saveInPrefs(BMOfferlistActivity.this,
						mBusinessRules.getGameCampaignGUID(), "true");

			} else if (mBusinessRules.getYoutubeId() != null
					&& mBusinessRules.getYoutubeId().equals(NON_YOUTUBE)
					&& (mBusinessRules.getNonVideoCampaign_Type() == null || mBusinessRules
							.getNonVideoCampaign_Type().isEmpty())) {

				// Non-YouTube videos without a non-video type open the player for result code 300;
				// onActivityResult then decides the brandlift follow-up.
				mCurrentBrandliftBusinessRule = mBusinessRules;
				showVideoPlayerNonYT(mBusinessRules);

			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(WEBSITE)) {
				// Website and Signup launch nothing and track nothing when the URL is empty.
				if(!TextUtils.isEmpty(mBusinessRules.getNonVideoCampaign_WebSiteUrl()))
					showWebsite(mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);
			} else if (mBusinessRules.getNonVideoCampaign_Type() != null
					&& mBusinessRules.getNonVideoCampaign_Type().equals(SIGNUP)) 
			{
				if(!TextUtils.isEmpty(mBusinessRules.getNonVideoCampaign_WebSiteUrl()))
					showSignUp(
						mBusinessRules.getNonVideoCampaign_WebSiteUrl(),
						mBusinessRules);
			}

			// The key is recorded after whichever branch ran, so the player above saw
			// isRewardAlreadyGiven false on the first launch. A null key is recorded as well.
			if (!playedAdvCampaignGUID.contains(mVideoCampaignGUID)) {
				playedAdvCampaignGUID.add(mVideoCampaignGUID);
			}

		} catch (Exception e) {
			mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);

			sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
		}

	}

	private void showSignUp(String nonVideoCampaign_webSiteUrl,
			BusinessRules mBusinessRules) {
		// Thanks the page first if a survey is running, then opens the URL. trackEvent must come
		// before the report, since the report takes its result from the rule that trackEvent
		// records.
		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(nonVideoCampaign_webSiteUrl));
		startActivity(intent);

		trackEvent(TRACKING_TYPE.SIGNUP, mBusinessRules);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
		
	}

	private void showPurchase(String nonVideoCampaign_webSiteUrl,
			BusinessRules mBusinessRules) {
		// Same order as showSignUp, tracked as PURCHASE.
		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(nonVideoCampaign_webSiteUrl));
		startActivity(intent);

		trackEvent(TRACKING_TYPE.PURCHASE, mBusinessRules);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
		
	}

	/**
	 * Sends two events keyed by mVideoCampaignGUID: a fixed "Loading" value first, then the value
	 * the user chose.
	 */
	@Override
	public void brandliftsubmit(String value) {
		Logger.v(TAG, "brandliftsubmit - " + value);
		this.trackBrandliftLoading(mVideoCampaignGUID);
		this.trackBrandliftProgress(mVideoCampaignGUID, value);

	}

	@Override
	public void brandliftvideocampaignid( String value) {
		Logger.v(TAG, "brandliftvideocampaignid - " + value);
		// Later brandlift and demographic events use this key in place of the one submitButton
		// derived.
		mVideoCampaignGUID = value;

	}

	@Override
	public void needhelp(String value) {
		Logger.v(TAG, "need help url - " + value);
		// Opens the help URL in an external app; it fails the same way as fetchUrl when no app
		// handles it.
		Intent browserNeedhelpIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(value));
		startActivity(browserNeedhelpIntent);

	}

	/**
	 * Does nothing when the YouTube id is null. The non-YouTube case opens the player for result
	 * code 300; any other id goes to the YouTube player with the offer-list flag set.
	 */
	private void launchSurveyPage(BusinessRules mBusinessRules) {
		if (mBusinessRules.getYoutubeId() != null) {

			if (mBusinessRules.getYoutubeId().equalsIgnoreCase(NON_YOUTUBE)) {
				showVideoPlayerNonYT(mBusinessRules);

			} else {

				boolean isRewardAlreadyGiven = playedAdvCampaignGUID
						.contains(mVideoCampaignGUID);
				Util.showVideoPlayerYT(this, mBusinessRules,
						true,
						isRewardAlreadyGiven);
			}
		}

	}

	/**
	 * A null URL does nothing. The prefs keep the store URL and the rule as JSON only when
	 * startActivity succeeds; any exception skips both writes and is dropped.
	 */
	public void showApp(String url, BusinessRules mBusinessRules) {
		if (url != null) {
			try {
				if (isSurvey) {
					this.loadURLInBrowser("javascript:thankyou()");
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				Util.saveInPrefs(BMOfferlistActivity.this, "package", url);
				Util.saveInPrefs(BMOfferlistActivity.this, "BUSINESSRULES",
						new Gson().toJson(mBusinessRules));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Always marks the session as rewarded and launched from the offer list; isRewardAlreadyGiven
	 * is true only if this campaign key was launched before in this instance.
	 */
	public void showVideoPlayerNonYT(BusinessRules mBusinessRules) {
		Intent intent = new Intent(BMOfferlistActivity.this,
				BMNonYoutubePlayerActivity.class);
		intent.putExtra("BUSINESSRULES", mBusinessRules);
		intent.putExtra("IS_REWARD", true);
		intent.putExtra("playerLaunchedFromOfferlist", true);
		if (playedAdvCampaignGUID.contains(mVideoCampaignGUID)) {
			intent.putExtra("isRewardAlreadyGiven", true);
		} else {
			intent.putExtra("isRewardAlreadyGiven", false);
		}
		// result is handled in onActivityResult with request code 300
		startActivityForResult(intent, 300);
	}

	/**
	 * Thanks the page if a survey is running, opens the URL, then tracks INSTAGRAM before
	 * revealing points.
	 */
	public void showInstagram(String URL, BusinessRules mBusinessRules) {

		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);
		trackEvent(TRACKING_TYPE.INSTAGRAM, mBusinessRules);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
	}

	/**
	 * Same order as showInstagram, tracked as SLIDE_SHARE.
	 */
	public void showSlideshare(String URL, BusinessRules model) {
		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);

		trackEvent(TRACKING_TYPE.SLIDE_SHARE, model);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);

	}

	/**
	 * Same order as showInstagram, tracked as WEBSITE.
	 */
	public void showWebsite(String URL, BusinessRules model) {
		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);

		
		trackEvent(TRACKING_TYPE.WEBSITE, model);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);

	}
	
	/**
	 * Same order as showInstagram, tracked as BLOG.
	 */
	public void showBlog(String URL, BusinessRules model) {
		if (isSurvey) {
			this.loadURLInBrowser("javascript:thankyou()");
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		startActivity(intent);

		
		trackEvent(TRACKING_TYPE.BLOG, model);
		sendAnalyticsToDeveoper(OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);

	}

	/**
	 * With a model, it starts from NetworkUtils base pairs built from mBusinessRules rather than
	 * the model, then adds ID and type and a callback that becomes "" when null. Every type except
	 * IMPRESSION adds to this list, so those calls need a non-null model.
	 */
	private void trackEvent(final TRACKING_TYPE type, BusinessRules model) {
		String callbackUrl = "";
		String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		
		handler = new SDKAnalyticsHandler(this, type);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = null;

		if (model != null) {
			mCurrentTrackingBusinessRule = model;
			alBasicNameValuePair = NetworkUtils.getOfferListBaseNameValuePairs(
					GUID, mVPID, mBusinessRules);
			String gcguid = model.getGameCampaignGUID();
			if (!TextUtils.isEmpty(gcguid)) {
				// ID is the model's game campaign GUID, or else the non-video campaign id of
				// mBusinessRules.
				alBasicNameValuePair.add(new BasicNameValuePair("ID", gcguid));
			} else if (mBusinessRules.getNonVideoCampaignId() != null && !TextUtils.isEmpty(mBusinessRules.getNonVideoCampaignId())) {
				alBasicNameValuePair.add(new BasicNameValuePair("ID", mBusinessRules.getNonVideoCampaignId()));
			}

			alBasicNameValuePair.add(new BasicNameValuePair("type", model.getNonVideoCampaign_Type()));

			callbackUrl = model.getCallbackurl();
			

			if (callbackUrl == null) {
				callbackUrl = "";
			}
		}
		switch (type) {
		
		case IMPRESSION:
			Log.v(TAG, "offerlist Impression");

			// IMPRESSION drops any model-based pairs and sends only the country, flags, guid and
			// ANDROID_ID.
			alBasicNameValuePair = new ArrayList<BasicNameValuePair>();

			alBasicNameValuePair.add(new BasicNameValuePair("countrycode", Util.getCountryCode(this)));
			alBasicNameValuePair.add(new BasicNameValuePair("offerList", "Y".toUpperCase()));
			alBasicNameValuePair.add(new BasicNameValuePair("boomguid", GUID));
			alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y".toUpperCase()));
			alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));
			break;
		case INSTALL:
			alBasicNameValuePair.add(new BasicNameValuePair("callback",callbackUrl));
			alBasicNameValuePair.add(new BasicNameValuePair("platform", "mobile"));
			alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y"));
			alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));
			break;
			
		// All these types add the same callback, platform, msdk and ANDROID_ID pairs; only the
		// endpoint from getUrl(type) differs.
		case SURVEY:
		case PURCHASE:
		case SIGNUP:
		case SLIDE_SHARE:
		case BLOG:
		case WEBSITE:	
		case INSTAGRAM:
			alBasicNameValuePair.add(new BasicNameValuePair("callback",callbackUrl));
			alBasicNameValuePair.add(new BasicNameValuePair("platform", "mobile"));
			alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y".toUpperCase()));
			alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));
			break;
		// Other types send the model-based pairs as built, or a null list when there is no model.
		default:
			break;
		}
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler.getUrl(type));
		handler.execute();
	}

	/**
	 * The ID comes from mGameCampaignGUID, set by surveyPoints, not from the rule. nextid is the
	 * rule's survey question id, or 0 without a survey. Example: current 4 and survey question 7
	 * send qid=4 and nextid=7, and the next call then reports qid=7.
	 */
	private void trackSurveyProgress(BusinessRules currentSurveyBusinessRule) {
		handler = new SDKAnalyticsHandler(BMOfferlistActivity.this,
				TRACKING_TYPE.SURVEY_ANALYTICS);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(mVPID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", mVPID));
		}

		if (!TextUtils.isEmpty(mGameCampaignGUID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("ID", mGameCampaignGUID));
		}
		// Answer is the current value chosen by the user i.e. Option variable in
		// Business rule model

		// NextId is the question id of the survey in the Business rule model
		// QID is the parent question id given by the offer list
		
		int nextQuestinId = 0;
		if (currentSurveyBusinessRule.getSurvey() != null) {
			nextQuestinId = currentSurveyBusinessRule.getSurvey()
					.getQuestionId();
		}

		Logger.v(TAG, "Current Question ID - " + currentQuestionId);
		Logger.v(TAG, "Next Question ID - " + nextQuestinId);
		String answer = currentSurveyBusinessRule.getOption();
		alBasicNameValuePair.add(new BasicNameValuePair("answer", answer));
		alBasicNameValuePair.add(new BasicNameValuePair("qid", ""
				+ currentQuestionId));
		alBasicNameValuePair.add(new BasicNameValuePair("nextid", ""
				+ nextQuestinId));
		alBasicNameValuePair.add(new BasicNameValuePair("type", "mobile"));
		alBasicNameValuePair
				.add(new BasicNameValuePair("fre", Constants.FRE_VALUE));
		alBasicNameValuePair
				.add(new BasicNameValuePair("msdk", "Y"));
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid",
				currentSurveyBusinessRule.getBoomguid()));
		String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID); 
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));		
		// Moved on before the request is sent; a later surveyPoints call can overwrite it with the
		// page's own parent id.
		currentQuestionId = nextQuestinId;

		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler
				.getUrl(TRACKING_TYPE.SURVEY_ANALYTICS));
		handler.execute();
	}

	/**
	 * The handler is created as BRANDLIFT_LOADING but posts to the BRANDLIFT_TRACKING URL with val
	 * fixed at "Loading". This group of methods sends Util.getDeviceID rather than ANDROID_ID as
	 * ASIdentifierManagerID.
	 */
	public void trackBrandliftLoading(String gCGUID) {
		handler = new SDKAnalyticsHandler(BMOfferlistActivity.this,
				TRACKING_TYPE.BRANDLIFT_LOADING);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(mVPID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", mVPID));
		}
		if (!TextUtils.isEmpty(gCGUID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("ID", gCGUID));
		}

		alBasicNameValuePair.add(new BasicNameValuePair("val", "Loading"));
		alBasicNameValuePair
				.add(new BasicNameValuePair("type", BMOfferlistActivity.VALUE_ZEO));
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid", GUID));
		alBasicNameValuePair
				.add(new BasicNameValuePair("pram", BMOfferlistActivity.BRAND));
		alBasicNameValuePair
				.add(new BasicNameValuePair("msdk", "Y".toUpperCase()));
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", Util.getDeviceID(this)));

		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler
				.getUrl(TRACKING_TYPE.BRANDLIFT_TRACKING));
		handler.execute();
	}

	/**
	 * Same parameters as the loading event, except that val carries the user's choice.
	 */
	private void trackBrandliftProgress(String gCGUID, String valueSelected) {
		handler = new SDKAnalyticsHandler(BMOfferlistActivity.this,
				TRACKING_TYPE.BRANDLIFT_TRACKING);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(mVPID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", mVPID));
		}
		if (!TextUtils.isEmpty(gCGUID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("ID", gCGUID));
		}

		alBasicNameValuePair.add(new BasicNameValuePair("val", valueSelected));
		alBasicNameValuePair
				.add(new BasicNameValuePair("type", BMOfferlistActivity.VALUE_ZEO));
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid", GUID));
		alBasicNameValuePair
				.add(new BasicNameValuePair("pram", BMOfferlistActivity.BRAND));
		alBasicNameValuePair
				.add(new BasicNameValuePair("msdk", "Y".toUpperCase()));
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", Util.getDeviceID(this)));

		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler
				.getUrl(TRACKING_TYPE.BRANDLIFT_TRACKING));
		handler.execute();
	}

	/**
	 * pram carries the demographic type and val the chosen option; ID is sent only when the key is
	 * non-empty.
	 */
	public void trackDemographicQuestion(String demType, String option,
			String gCGUID) {
		handler = new SDKAnalyticsHandler(BMOfferlistActivity.this,
				TRACKING_TYPE.DEMOGRAPHIC_ANALYTICS);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();

		if (!TextUtils.isEmpty(gCGUID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("ID", gCGUID));
		}
		if (!TextUtils.isEmpty(mVPID)) {
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", mVPID));
		}

		// Answer is the user selected in UI i.e. Option
		alBasicNameValuePair.add(new BasicNameValuePair("val", option));
		alBasicNameValuePair
				.add(new BasicNameValuePair("type", BMOfferlistActivity.VALUE_ZEO));

		alBasicNameValuePair.add(new BasicNameValuePair("pram", demType));
		
		alBasicNameValuePair.add(new BasicNameValuePair("boomguid", GUID));
		alBasicNameValuePair
				.add(new BasicNameValuePair("msdk", "Y".toUpperCase()));
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", Util.getDeviceID(this)));

		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler
				.getUrl(TRACKING_TYPE.DEMOGRAPHIC_ANALYTICS));
		handler.execute();
	}

	/**
	 * Every response, null included, replaces mOperationResult before dispatch; a null response or
	 * one without a tracking type then does nothing else. The result is cast to String in each
	 * handled case.
	 */
	public void handleResponse(OperationResult operationResult) {
		mOperationResult = operationResult;
		String result;
		if (operationResult != null && operationResult.getTrackingType() != null) {
			switch (operationResult.getTrackingType()) {
			
			case INSTALL:
				result = (String) operationResult.getResult();
				if (result.equals("1")) {
				}
				break;
			case SLIDE_SHARE:
				result = (String) operationResult.getResult();
				if (result.equals("1")) {
				}
				break;
				
			case BLOG:
				result = (String) operationResult.getResult();
				if (result.equals("1")) {
				}
				break;	
				
			case INSTAGRAM:
				result = (String) operationResult.getResult();
				if (result.equals("1")) {
					// An INSTAGRAM response of "1" attaches the last tracked rule as its result.
					mOperationResult.setResult(mCurrentTrackingBusinessRule);
				}
				break;
			case GENERATE_VPID:
				mVPID = (String) operationResult.getResult();
				break;

			// Brandlift outside a survey calls nextBrandlift with mGCGUID if it is non-empty.
			// Brandlift during a survey shows the brandlift for the rule's option id. Without a
			// brandlift, the next survey step loads only if the rule has a survey and an option
			// id. The local isSurvey below shadows the field.
			case BRANDLIFT_CHECKING:
				boolean mIsBrandlift;
				String brandliftCheckResult = (String) mOperationResult.getResult();
				if (brandliftCheckResult != null
						&& brandliftCheckResult.equalsIgnoreCase(BMOfferlistActivity.SURVEYTRUE))
					mIsBrandlift = true;
				else
					mIsBrandlift = false;
				
				if (!isSurvey && mIsBrandlift) {
					if (!TextUtils.isEmpty(mGCGUID)) {
						String url = "javascript:nextBrandlift('"+ escapeJsString(mGCGUID) +"')";
						Logger.v(TAG, url);
						this.loadURLInBrowser(url);
					}
				} else if(mIsBrandlift)
				{
					loadBrandlift(mCurrentBrandliftBusinessRule);
				}
				else
				{
					boolean isSurvey =checkIfSurvey(mCurrentBrandliftBusinessRule);
					if(isSurvey)
					{
						loadSurvey(mCurrentBrandliftBusinessRule);
					}
				}
				
				break;

			default:
				break;
			}
		}
	}

	
	private void sendAnalyticsToDeveoper(
			OPERATIONAL_RESULT_MESSAGES messageType) {
		
		// Whatever result was set earlier is replaced by the last tracked rule before the event
		// goes to the resource manager.
		mOperationResult.setResultMessages(messageType);

		mOperationResult.setResult(mCurrentTrackingBusinessRule);
		valreBexResourceManager.triggerVideoTrackEvent(mOperationResult);
	}

	/**
	 * Only result code 300 with data reaches the decision tree; any other result just thanks the
	 * page if a survey is running.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 300 is the request code of the non-YouTube player
		if (requestCode == 300 && data != null) {

			// The player's "demographic" extra decides whether a brandlift or survey follow-up is
			// tried.
			boolean isToLaunch = data
					.getBooleanExtra("demographic", false);
			if (mCurrentBrandliftBusinessRule != null) {
				mGCGUID = mCurrentBrandliftBusinessRule.getGameCampaignGUID();
				if (isToLaunch) {
					// During a survey, a rule that is both survey and brandlift shows the
					// brandlift at once, a brandlift-only rule asks the server first, and anything
					// else thanks the page. Outside a survey, only a brandlift rule asks the
					// server.
					if (isSurvey) {
						boolean isBrandlift = this.checkIfBrandlift(mCurrentBrandliftBusinessRule);
						boolean isSurvey = this.checkIfSurvey(mCurrentBrandliftBusinessRule);
						
						if(isSurvey && isBrandlift)
						{
							this.loadBrandlift(mCurrentBrandliftBusinessRule);
						}
						else if(isBrandlift)
						{
							this.trackBrandliftChecking();
						}
						else
						{
							this.loadURLInBrowser("javascript:thankyou()");
						}
						
					} else {
						boolean isBrandlift = this.checkIfBrandlift(mCurrentBrandliftBusinessRule);
						if(isBrandlift)
						{
							this.trackBrandliftChecking();
						}
					}
				} else {
					if (isSurvey) {
						this.loadURLInBrowser("javascript:thankyou()");
					}

				}
			}

		} else {
			if (isSurvey) {
				this.loadURLInBrowser("javascript:thankyou()");
			}

		}
	}
		
	/**
	 * Does nothing when the rule has no option id.
	 */
	private void loadBrandlift(BusinessRules rule)
	{
		if(!TextUtils.isEmpty(rule.getOptionId()))
		{
			String url = "javascript:showbrandliftex('" + escapeJsString(rule.getOptionId())
					+ "')";

			loadURLInBrowser(url);
		}
	}
	
	/**
	 * No emptiness check; a null option id becomes the letters "null" through escapeJsString,
	 * giving nextSurvey('null','true').
	 */
	private void loadSurvey(BusinessRules rule)
	{
		String url = "javascript:nextSurvey('"+escapeJsString(rule.getOptionId())+"','true')";
		loadURLInBrowser(url);
	}
	
	/**
	 * All three must hold: id above 0, a non-empty question and at least one answer. A null answer
	 * list is caught and counts as 0. Example: id 3, question "Q", no answers gives false.
	 */
	private boolean checkIfBrandlift(BusinessRules rule)
	{
		boolean isBrandlift = false;
		int brandliftId = rule.getBrandLiftId();
		String question = rule.getBrandLiftQuestion();
		int answersCount = 0;
		try
		{
			answersCount = rule.getBrandLiftAnswers().size();
		}
		catch(Exception e)
		{
			
		}
		
		if( brandliftId > 0 && !TextUtils.isEmpty(question) && answersCount > 0)
		{
			isBrandlift = true;
		}
		
		return isBrandlift;
	}
	
	/**
	 * During a survey with an empty game campaign GUID, the ID is the video campaign id; otherwise
	 * it is the game campaign GUID. The else branch needs mBusinessRules to be non-null. The
	 * answer is handled in handleResponse under BRANDLIFT_CHECKING.
	 */
	private void trackBrandliftChecking() {
		handler = new SDKAnalyticsHandler(BMOfferlistActivity.this,
				TRACKING_TYPE.BRANDLIFT_CHECKING);
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		if (isSurvey && mBusinessRules != null && TextUtils.isEmpty(mBusinessRules.getGameCampaignGUID())) {
			alBasicNameValuePair.add(new BasicNameValuePair("ID",
					mBusinessRules.getVideoCampaignId()));
		} else {
			alBasicNameValuePair.add(new BasicNameValuePair("ID",
					mBusinessRules.getGameCampaignGUID()));
		}
		alBasicNameValuePair
				.add(new BasicNameValuePair("type", BMOfferlistActivity.VALUE_ZEO));
		// The "ip" parameter carries the device id.
		alBasicNameValuePair.add(new BasicNameValuePair("ip",Util.getDeviceID(this)));
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler
				.getUrl(TRACKING_TYPE.BRANDLIFT_CHECKING));
		handler.execute();
	}
	
	/**
	 * True only when the rule has a survey object and a non-empty option id.
	 */
	private boolean checkIfSurvey(BusinessRules rule) 
	{
		boolean isSurvey = false;
		if(rule.getSurvey() != null && !TextUtils.isEmpty(rule.getOptionId()))
		{
			isSurvey = true;
		}
		
		return isSurvey;
	}
	
	private void loadJSSurvey()
	{
		// Reads the brandlift rule that submitButton assigns just before calling this.
		String optionId = mCurrentBrandliftBusinessRule.getOptionId();
		if (!TextUtils.isEmpty(optionId)) {
			String url = "javascript:nextSurvey('" + escapeJsString(optionId) + "')";

			loadURLInBrowser(url);
		}
	}
	
	private static String escapeJsString(String value)
	{
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * WebView work must run on the UI thread, so injection is posted there. mraidView is read when
	 * the runnable runs and must already be set by viewLoadingFinished.
	 */
	private void loadURLInBrowser(final String url) 
	{
		Logger.e(TAG, "loadURLInBrowser--" + url);
		this.runOnUiThread(new Runnable() {
			public void run() {
				BMOfferlistActivity.this.mraidView.injectJavascript(url);
			}

		});
	}

}
