/*
 * Chooses and starts the activity that shows an ad. Its inputs are an Activity, an OperationResult
 * whose payload is a BusinessRules, a player type and a guid, all given at construction.
 * executeRules writes the guid into the rules. It then sends the rules to InterstitialActivity
 * when they name a non-empty MRAID URL of type "Interstitial" and the player type is not
 * OFFERLIST. Otherwise it switches on the player type to start a YouTube player, a non-YouTube
 * player, a VAST request or the offer list.
 */
package com.valrebex.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMOfferlistActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;
import com.valrebex.activities.InterstitialActivity;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.util.Util;
import com.valrebex.vast.VASTManager;
import com.valrebex.videotracker.ValreBexResourceManager;

public class ValreBexRulesExecutor {

	private final static String TAG = ValreBexRulesExecutor.class
			.getSimpleName();

	private Activity mActivityContext = null;
	private OperationResult mOperationResult = null;
	private final ValreBexResourceManager.VIDEO_PLAYER_TYPE mEnumUserSelectedVideoPlayerType;
	private String GUID = null;

	public ValreBexRulesExecutor(Activity activityContext,
			OperationResult operationResult,
			ValreBexResourceManager.VIDEO_PLAYER_TYPE enumUserSelectedVideoPlayerType, String GUID) {
		mOperationResult = operationResult;
		mActivityContext = activityContext;
		mEnumUserSelectedVideoPlayerType = enumUserSelectedVideoPlayerType;
		this.GUID = GUID;
	}

	public void executeRules() {
		Intent intent = null;
		BusinessRules businessRules = null;
		if (mOperationResult != null) {
			// The payload must be a BusinessRules; any other type fails this cast with
			// ClassCastException.
			businessRules = (BusinessRules) mOperationResult.getResult();
			businessRules.setmBoomguid(GUID);

			Logger.e("mOperationResult.getMessage()",
					" mOperationReult.getMessage()  "
							+ mOperationResult.getMessage());
		}
		// Because of short-circuit evaluation, OFFERLIST never reads the MRAID fields. The type
		// match ignores case. For example, REWARDS with a URL set and type "interstitial" goes to
		// the else branch, while type "banner" goes to the switch.
		if (mEnumUserSelectedVideoPlayerType == ValreBexResourceManager.VIDEO_PLAYER_TYPE.OFFERLIST
				|| TextUtils.isEmpty(businessRules.getMraid_URL())
				|| businessRules.getMraid_URL() == null
				|| !businessRules.getMraid_Type().equalsIgnoreCase(
						"Interstitial")) {
			// A player type not listed in this switch starts nothing.
			switch (mEnumUserSelectedVideoPlayerType) {
			// Preroll checks YouTube first, then VAST, then falls back to the generic player, and
			// always marks the launch as not rewarded.
			case PREROLL:
				if (Util.isYoutubeVideo(businessRules)) {
					intent = new Intent(mActivityContext,
							BMYouTubePlayerViewActivity.class);
					intent.putExtra("BUSINESSRULES", businessRules);
					intent.putExtra("IS_REWARD", false);
					mActivityContext.startActivity(intent);
				} else if (businessRules.getIsVast()) {
					// Initializing vast library
					VASTManager vastManager = new VASTManager(
							mActivityContext, mOperationResult);

					Logger.d(TAG, "vast xml data is "
							+ businessRules.getVastXML());
					// The VAST path starts no activity here; VASTManager gets the operation result
					// and makes the request itself.
					vastManager.requestVASTAd();

				} else {
					intent = new Intent(mActivityContext,
							BMNonYoutubePlayerActivity.class);
					intent.putExtra("BUSINESSRULES", businessRules);
					intent.putExtra("IS_REWARD", false);
					mActivityContext.startActivity(intent);
				}
				break;
			// Rewards has no VAST branch and always marks the launch as rewarded; the single
			// startActivity runs after the player is chosen.
			case REWARDS:
				if (Util.isYoutubeVideo(businessRules)) {
					intent = new Intent(mActivityContext,
							BMYouTubePlayerViewActivity.class);
					intent.putExtra("IS_REWARD", true);
					intent.putExtra("BUSINESSRULES", businessRules);
				} else {
					intent = new Intent(mActivityContext,
							BMNonYoutubePlayerActivity.class);
					intent.putExtra("BUSINESSRULES", businessRules);
					intent.putExtra("IS_REWARD", true);
				}
				mActivityContext.startActivity(intent);
				break;
			case OFFERLIST:
				intent = new Intent(mActivityContext, BMOfferlistActivity.class);
				intent.putExtra("BUSINESSRULES", businessRules);
				// The offer list and interstitial screens get the guid as a separate extra,
				// besides the one stored inside the rules.
				intent.putExtra("guid", GUID);
				mActivityContext.startActivity(intent);
				break;
			}
		}

		else {
			// Reached only when the player type is not OFFERLIST and the rules hold a non-empty
			// MRAID URL of type "Interstitial".
			String url = businessRules.getMraid_URL();
			intent = new Intent(mActivityContext, InterstitialActivity.class);
			intent.putExtra("BUSINESSRULES", businessRules);
			intent.putExtra("baseUrl", url);
			intent.putExtra("guid", GUID);
			mActivityContext.startActivity(intent);
		}

	}
}
