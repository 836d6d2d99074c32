/*
 * Counts how many instances of its subclasses are open, in one static counter that every subclass
 * shares. The first onCreate from zero reports an ad-view-loaded event to the resource manager
 * singleton, and the finish that brings the count back to zero reports ad-view-closed. The
 * play-video methods URL-decode a link as UTF-8 and store it in a BusinessRules model.
 * launchPlayer then hands that model to Util, which opens a YouTube or a non-YouTube player.
 */
package com.valrebex.activities;

import android.os.Bundle;

import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.util.Util;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.google.android.youtube.player.YouTubeBaseActivity;

import java.net.URLDecoder;

public abstract class BaseActivity extends YouTubeBaseActivity {

	private ValreBexResourceManager mValreBexResourceManager;
	private OperationResult mOperationResult;
	/**
	 * Static, so it counts across all subclass instances. Example: open A (0→1, loaded sent), open
	 * B (1→2), finish B (2→1), finish A (1→0, closed sent).
	 */
	private static int activityAdCallbackIndex;

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// init must run first, because setCallBackIndex uses the manager and the result object
		// that init creates.
		init();
		setCallBackIndex();
		Logger.d("Base Activity", "on create called");
	}

	private void init() {
		mValreBexResourceManager = ValreBexResourceManager.getInstance();
		mOperationResult = new OperationResult();

	}

	@Override
	public void finish() {
		super.finish();
		// Only the finish that lands exactly on zero sends the closed event, so closing one of
		// several stacked activities reports nothing.
		activityAdCallbackIndex--;
		if (activityAdCallbackIndex == 0) {
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_VIEW_CLOSED);
			mValreBexResourceManager.triggerVideoTrackEvent(mOperationResult);
		}
	}

	private void setCallBackIndex() {
		// The check runs before the increment, so only the move from zero to one reports loaded.
		if (activityAdCallbackIndex == 0) {
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_VIEW_LOADED);
			mValreBexResourceManager.triggerVideoTrackEvent(mOperationResult);
		}
		activityAdCallbackIndex++;
	}
	
	public void baseMraidNativeFeaturePlayVideo(String response) {
		BusinessRules model = null;
		try {
			// If decoding fails no player is launched.
			model = new BusinessRules();
			model.setYoutubeLink(URLDecoder.decode(response, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		launchPlayer(model);

		
	}

	private void launchPlayer(BusinessRules model) {
		// Util.isYoutubeVideo inspects the decoded link on the model to pick the player, and both
		// branches pass this activity as the context.
		if(Util.isYoutubeVideo(model)){
			Logger.v("TAG", "YOUTUBE"+model.getYoutubeLink());
			Util.showVideoPlayerYT(this, model);
		}else {
			Logger.v("TAG", "NON YOUTUBE"+model.getYoutubeLink());
			Util.showVideoPlayerNonYT(this, model);
		}
		
	}
	
	/**
	 * Uses the model the caller passes in and only replaces its link; a null model or a link that
	 * does not decode launches no player.
	 */
	public void baseMraidNativeFeaturePlayVideo(String response, BusinessRules model) {
		try {
			model.setYoutubeLink(URLDecoder.decode(response, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		launchPlayer(model);		
	}

}
