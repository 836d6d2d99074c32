/*
 * Requests the campaign URL with GET and turns the JSON reply, a list of BusinessRules, into its
 * first entry, which is stored on the inherited operation result with the tracking type given at
 * construction. Any parse failure, empty list or missing body leaves an error result marked as an
 * internal error with an ad-failed message.
 */
package com.valrebex.mraid.handler;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.basehandler.RequestBaseHandler;
import com.valrebex.framework.common.Constants;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MRAIDNetworkHandler extends RequestBaseHandler {
	
	private final SDKAnalyticsHandler.TRACKING_TYPE currentTrackingType;
	

	public MRAIDNetworkHandler(HandlerInf handlerInf, SDKAnalyticsHandler.TRACKING_TYPE currentTrackingType) {
		super(handlerInf, Constants.getCampaignUrl(),
				HTTP_METHOD.GET);
		
		
		this.currentTrackingType=currentTrackingType;
	}


	@Override
	protected void parseResponse(String response) {
		// The tracking type is set before parsing so the result carries it on both the success and
		// the error path.
		mOperationResult.setTrackingType(currentTrackingType);
		
		ArrayList<BusinessRules> offerList = null;
		try {
			offerList = new Gson().fromJson(response, new TypeToken<List<BusinessRules>>() {}.getType());
			// Only the first element is kept; an empty list throws here and a null body fails on
			// this call, so both end in the catch below.
			BusinessRules model = offerList.get(0);
			
			mOperationResult.setResult(model);
			
		} catch (Exception e) {
			mOperationResult.setOperationalCode(OperationResult.ERROR);
			mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
		}
	}
	
	
	

}
