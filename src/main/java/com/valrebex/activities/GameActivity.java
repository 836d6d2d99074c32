/*
 * Bridges a Unity game and the video ad manager. The open methods post to the UI thread and ask
 * the manager singleton to show an offer list, preroll or rewards player for the given id, passing
 * this activity. As the tracker interface, this class receives each OperationResult and turns it
 * into a JSON string. It sends that string to the "Main Camera" object's sendTrackEvent method in
 * Unity, then logs a line chosen by the result message.
 */
package com.valrebex.activities;

import android.app.Activity;
import android.os.Bundle;

import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.valrebex.videotracker.ValreBexTrackerInf;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity implements ValreBexTrackerInf {

	private static final String TAG = "GameActivity";

	protected UnityPlayer mUnityPlayer;
	private Activity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		_activity = UnityPlayer.currentActivity;
	}

	public void openOfferlist(final String Boom_GUID) {

		// The manager call is posted with runOnUiThread, so it runs on the UI thread whichever
		// thread invoked openOfferlist.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
				valreBexResourceManager.showVideoAds(Boom_GUID, GameActivity.this,
						ValreBexResourceManager.VIDEO_PLAYER_TYPE.OFFERLIST);
			}
		});
	}

	public void openPreroll(final String Boom_GUID) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println("here 1");
				ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
				valreBexResourceManager.showVideoAds(Boom_GUID, GameActivity.this,
						ValreBexResourceManager.VIDEO_PLAYER_TYPE.PREROLL);
				System.out.println("here 2");
			}
		});
	}

	public void openRewards_YT(final String Boom_GUID) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.out.println("here 1");
				ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
				valreBexResourceManager.showVideoAds(Boom_GUID, GameActivity.this,
						ValreBexResourceManager.VIDEO_PLAYER_TYPE.REWARDS);
				System.out.println("here 2");
			}
		});
	}

	/**
	 * This passes the same REWARDS player type as openRewards_YT; nothing here splits YouTube from
	 * non-YouTube content.
	 */
	public void openRewards_NonYT(final String Boom_GUID) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
				valreBexResourceManager.showVideoAds(Boom_GUID, GameActivity.this,
						ValreBexResourceManager.VIDEO_PLAYER_TYPE.REWARDS);
			}
		});
	}
	
	public void sendUnityMessage(String objectname, String methodname, String param){
		// UnitySendMessage delivers param as a string to the named method on the named GameObject
		// in the running Unity scene.
		UnityPlayer.UnitySendMessage(objectname, methodname, param);
	}

	@Override
	public void onVideoTrackEvent(OperationResult operationResult) {
		// The JSON is sent before the switch, so Unity receives every event, including messages
		// that fall to the default branch.
		String _result = convertToJson(operationResult);
		sendUnityMessage("Main Camera", "sendTrackEvent", _result);
		switch (operationResult.getResultMessages()) {
		case AD_FAILED:
			setLogs("AD FAILED..." + operationResult.getErrorInfo());
			break;
		case AD_VIEW_LOADED:
			setLogs("AD_VIEW_LOADED...");
			break;
		case AD_VIEW_CLOSED:
			// Only the closed and revealed cases append points to the log line; only the failed
			// case appends error info.
			setLogs("AD_VIEW_CLOSED..." + operationResult.getPoints());
			break;
		case POINTS_REVEALED:
			setLogs("POINTS_REVEALED..." + operationResult.getPoints());
			break;
		case SUCCESSFUL_SHARED_ON_FACEBOOK:
			setLogs("SUCCESSFUL_SHARED_ON_FACEBOOK...");
			break;
		case SUCCESSFUL_SHARED_ON_GOOGLEPLUS:
			setLogs("SUCCESSFUL_SHARED_ON_GOOGLEPLUS...");
			break;
		case SUCCESSFUL_SHARED_ON_TWITTER:
			setLogs("SUCCESSFUL_SHARED_ON_TWITTER...");
			break;
		default:
			break;

		}
	}
	
	private String convertToJson(OperationResult operationResult) {
		JSONObject _jObj = new JSONObject();
		// A JSONException stops filling the remaining keys, yet the object is still returned. For
		// example, if putting "points" failed, the string would carry only "message".
		try {
			_jObj.put("message", operationResult.getMessage());
			_jObj.put("points", operationResult.getPoints());
			_jObj.put("operationcode", operationResult.getOperationalCode());
			_jObj.put("result", operationResult.getResult());
			_jObj.put("result_message", operationResult.getResultMessages().toString());
			// "error_type" is added only when error info exists, so Unity sees that key only on
			// results that carry one.
			if (operationResult.getErrorInfo() != null)
				_jObj.put("error_type", operationResult.getErrorInfo().toString());
			Logger.d(TAG , "operation result message is " + operationResult.getResultMessages());
		} catch (JSONException e) {
			Logger.e(TAG, "json exception " + e.getMessage() );
		}
		return _jObj.toString();
	}

	@Override
	public Activity getContext() {
		// This activity is the context the tracker interface exposes, so anything that asks for it
		// gets this Unity-hosting activity.
		return GameActivity.this;
	}
	
	public void setLogs(String msg) {
		Logger.v(TAG, "log in sdk " + msg);
	}

}
