/*
 * Fetches business rules from the campaign URL and returns the first rule to the caller's
 * HandlerInf. The parent sends the request and calls parseResponse, which turns the JSON array
 * into BusinessRules objects with Gson.
 */
package com.valrebex.framework.basehandler.handlers;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.basehandler.RequestBaseHandler;
import com.valrebex.framework.common.Constants;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BusinessRulesHandler extends RequestBaseHandler {
	public BusinessRulesHandler(HandlerInf handlerInf,
			SDKAnalyticsHandler.TRACKING_TYPE trackingType, HTTP_METHOD event) {
		// The campaign URL is read once, when the handler is constructed.
		super(handlerInf, Constants.getCampaignUrl(),
				event);
		// Set before the request, so a failed request also reaches the caller's handler by its type.
		mOperationResult.setTrackingType(trackingType);
	}

	@Override
	protected void parseResponse(String responseString) {
		try {

			// Expects a JSON array. A null body makes Gson return null, and the next line then
			// throws.
			ArrayList<BusinessRules> businessRulesList = new Gson().fromJson(
					responseString, new TypeToken<List<BusinessRules>>() {
					}.getType());

			// Only the first rule is kept. An empty array throws here, and the catch below handles
			// it.
			BusinessRules obj = businessRulesList.get(0); 
			mOperationResult.setResult(obj);
			Logger.e(TAG, "Response" + responseString);

		} catch (Exception je) {
			// Every parse failure becomes an ERROR result, which is still delivered in
			// onPostExecute.
			mOperationResult.setOperationalCode(OperationResult.ERROR);
			mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR);
			mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
		}

	}

}
