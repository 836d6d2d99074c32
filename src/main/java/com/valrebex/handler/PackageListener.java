/*
 * Reacts to package broadcasts by checking whether the package name appears in the saved "package"
 * preference, and on a match runs two tracking requests one after the other through
 * SDKAnalyticsHandler. The first request sends the rules' boomguid to obtain a VPID. Its reply
 * reaches handleResponse, which stores the VPID and starts the install request. The install reply
 * then passes the business rules and their point value to ValreBexResourceManager's video track
 * event. The rules, VPID and context are kept in fields because onReceive sets them and the later
 * callbacks read them.
 */
package com.valrebex.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.util.NetworkUtils;
import com.valrebex.util.Util;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PackageListener extends BroadcastReceiver implements HandlerInf{
	
	/**
	 * Replaced by a new handler for each request; each is built with this object as the HandlerInf
	 * that gets its result.
	 */
	private SDKAnalyticsHandler handler;
	private BusinessRules mBusinessRules;
	private String mVPID;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Uri data = intent.getData();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String valueSaved = prefs.getString("package", "");
		// Intent data has the form "package:<name>"
		String appPackage = data.toString();
		String[] tokens = appPackage.split(":");
		// Keeps the text after the first colon, so "package:com.example.game" gives
		// com.example.game.
		appPackage = tokens[1];

		// The check is a substring test, so a saved value such as "com.a.game;com.b.app" matches
		// the package com.b.app.
		if(!TextUtils.isEmpty(valueSaved) && !TextUtils.isEmpty(appPackage) && (valueSaved.contains(appPackage))){
			String serializedBusinessRule = prefs.getString("BUSINESSRULES", "");

			Gson gson = new Gson();
			// Rules come from the serialized "BUSINESSRULES" preference; an empty string gives
			// null here, and then there is no offer to track.
			mBusinessRules = gson.fromJson(serializedBusinessRule, BusinessRules.class);
			if (mBusinessRules == null) {
				return;
			}

			//Generate VPID
			handler = new SDKAnalyticsHandler(this, SDKAnalyticsHandler.TRACKING_TYPE.GENERATE_VPID);

			ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
			alBasicNameValuePair.add(new BasicNameValuePair("boomguid", mBusinessRules.getmBoomguid()));
			handler.setRequestParameter(alBasicNameValuePair);
			handler.setUrl(handler.getUrl(SDKAnalyticsHandler.TRACKING_TYPE.GENERATE_VPID));

			handler.execute();
		}
	}

	@Override
	public void handleResponse(OperationResult operationResult) {
		if(operationResult == null || operationResult.getTrackingType() == null){
			return;
		}
		// The two requests chain through this switch: a GENERATE_VPID reply starts INSTALL, and an
		// INSTALL reply ends the flow.
		switch (operationResult.getTrackingType()) {
		case GENERATE_VPID:
			// The VPID must be stored before trackAppInstallEvent runs, since that method reads
			// it.
			mVPID = (String) operationResult.getResult();
			//Install offer user
			trackAppInstallEvent();
			break;
		case INSTALL:
			OperationResult result = new OperationResult();
			result.setPoints(mBusinessRules.getValue());
			result.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.POINTS_REVEALED);
			result.setResult(mBusinessRules);
			ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
			valreBexResourceManager.triggerVideoTrackEvent(result);
			break;
		default:
			break;
		}
	}

	private void trackAppInstallEvent() {
		handler = new SDKAnalyticsHandler(this, SDKAnalyticsHandler.TRACKING_TYPE.INSTALL);
		// Starts from the offer-list pairs built from the boomguid, VPID and rules, then appends
		// the install-specific fields below.
		ArrayList<BasicNameValuePair> alBasicNameValuePair= NetworkUtils.getOfferListBaseNameValuePairs(mBusinessRules.getmBoomguid(), mVPID, mBusinessRules);
		String gameCampaignGUID = mBusinessRules.getGameCampaignGUID();
		String android_id = Util.getDeviceID(mContext);
		String callbackUrl = mBusinessRules.getCallbackurl();
		// A missing callback URL is sent as an empty parameter rather than left out.
		callbackUrl =callbackUrl == null? "":callbackUrl;
		if(!TextUtils.isEmpty(gameCampaignGUID)){
			alBasicNameValuePair.add(new BasicNameValuePair("ID",gameCampaignGUID));
		}
		alBasicNameValuePair.add(new BasicNameValuePair("type",mBusinessRules.getNonVideoCampaign_Type()));
		alBasicNameValuePair.add(new BasicNameValuePair("callback",callbackUrl));
		alBasicNameValuePair.add(new BasicNameValuePair("platform","mobile"));
		alBasicNameValuePair.add(new BasicNameValuePair("msdk","Y"));
		// The device ID from Util is sent under the ASIdentifierManagerID key.
		alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID",android_id));
		
		handler.setRequestParameter(alBasicNameValuePair);
		handler.setUrl(handler.getUrl(SDKAnalyticsHandler.TRACKING_TYPE.INSTALL));
		handler.execute();
	}

}
