/*
 * Issues a GET to the given URI, and parseResponse fills the inherited OperationResult. With a
 * URL, the raw body is stored as the result, which VASTManager then parses as VAST. Only a handler
 * built with a null URI parses the body as a JSON array of BusinessRules and keeps its first
 * element; if that fails, the result is marked as an error.
 */
package com.valrebex.vast;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.basehandler.RequestBaseHandler;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class VASTNetworkHandler extends RequestBaseHandler {
	
	private SDKAnalyticsHandler.TRACKING_TYPE currentTrackingType ;
	private String mUrl;
	
	public VASTNetworkHandler(HandlerInf mHandlerInf, String requestURI){
		super(mHandlerInf, requestURI, HTTP_METHOD.GET); 
		this.mUrl = requestURI;
	}
	
	@Override
		protected void parseResponse(String response) { 
			
				if(mUrl != null){
					mOperationResult.setResult(response);		
				}
				else{
			
					mOperationResult.setTrackingType(currentTrackingType);
					BusinessRules obj = null;
					
					try {
						/*
						 * Process received response to get a list of Business Rules
						 */
						Gson gson = new Gson();
						
						ArrayList<BusinessRules> businessRulesList = gson.fromJson(response, new TypeToken<List<BusinessRules>>() {
						    }.getType());
						
						// An empty array throws IndexOutOfBoundsException here. An empty body
						// makes Gson return null, so this line throws NullPointerException. The
						// catch below handles both.
						obj = businessRulesList.get(0);
						
						
						/*
						 * Set the business rules received to the operation result
						 */ 
						mOperationResult.setResult(obj);
						
					} catch(Exception e) { 
						// A nonzero code makes VASTManager.handleResponse send the error URLs.
						mOperationResult.setOperationalCode(OperationResult.ERROR);
						mOperationResult.setErrorInfo(ERROR_TYPE.INTERNAL_ERROR) ;
						mOperationResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
						
					}
				}
			
		}
		
	}
