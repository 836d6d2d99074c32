/*
 * Runs the video ad flow for one shared instance. showVideoAds stores the GUID, tracker, activity,
 * dialog and player type and checks the network. For PREROLL or REWARDS it then fetches business
 * rules through BusinessRulesHandler, and for OFFERLIST it runs ValreBexRulesExecutor directly.
 * The handler calls back into handleResponse, which dismisses the dialog and either runs the
 * executor with the fetched result or passes a failure to the tracker. Those calls read the fields
 * stored by showVideoAds, so showVideoAds must run first. Separately, getMRAIDView creates the
 * MRAIDManager that setDataTracking later uses.
 */
package com.valrebex.videotracker;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.basehandler.RequestBaseHandler;
import com.valrebex.framework.basehandler.handlers.BusinessRulesHandler;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.framework.manager.ValreBexRulesExecutor;
import com.valrebex.framework.network.NetworkReachability;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDInterstitialActionListener;
import com.valrebex.mraid.MRAIDManager;
import com.valrebex.mraid.MRAIDOfferListListener;
import com.valrebex.mraid.MRAIDViewTrackerInf;
import com.valrebex.util.Util;
import com.valrebex.vast.AdRequestBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ValreBexResourceManager implements HandlerInf {
	//string const
	public static final String NO_VALUE = "";
	
	//Static Instance of ResourceManager
	private static ValreBexResourceManager stValreBexResourceManager = null;
	
	/**
	 * Receives every video track event. Each showVideoAds call replaces it, so events go to the
	 * most recent caller.
	 */
	public ValreBexTrackerInf mValreBexTrackerInf = null;
	
	//private fields
	private String GUID = null;
	/**
	 * Set by the latest showVideoAds call. It decides the request form in getBusinessRules and is
	 * passed to the rules executor.
	 */
	public VIDEO_PLAYER_TYPE mEnumUserSelectedVideoPlayerType;
	/**
	 * Created anew on each showVideoAds call. It is shown once the rules request starts and
	 * dismissed in handleResponse.
	 */
	private ProgressDialog dialog;
	private Activity mActivityContext;
	
	
	/**
	 * Assigned only in getMRAIDView; setDataTracking calls through it, so getMRAIDView has to run
	 * first.
	 */
	private MRAIDManager mManager;
	
	
	public enum VIDEO_PLAYER_TYPE{
		PREROLL,
		REWARDS,
		OFFERLIST,
	}

	//private constructor
	private ValreBexResourceManager() { }

	/**
	 * Creates the single instance lazily, checking once before and once inside the class lock so
	 * concurrent first calls build one object. Every call also switches logging on.
	 */
	public static ValreBexResourceManager getInstance(){
		Logger.setLogging(true);
		
		if(stValreBexResourceManager == null){
			synchronized(ValreBexResourceManager.class){
				if(stValreBexResourceManager == null){
					stValreBexResourceManager = new ValreBexResourceManager();
				}
			}
		}
		return stValreBexResourceManager;
	}
	
	public void getMRAIDView(String url, MRAIDViewTrackerInf mraidViewTrackerInf, MRAIDOfferListListener mRAIDOfferListListners, MRAIDInterstitialActionListener mRAIDInterstitialActionListener){
		// Each call replaces the previous manager, so later setDataTracking calls reach only the
		// newest manager.
		mManager = new MRAIDManager(url, mraidViewTrackerInf, mRAIDOfferListListners,mRAIDInterstitialActionListener);
		mManager.requestMRAIDView();
	}

	public void mraidViewLoadindFinished(BOOMMRAIDView mraidView,
			MRAIDViewTrackerInf mraidViewTrackerInf) {
		// Reports to the listener passed as an argument, not to the stored tracker.
		mraidViewTrackerInf.viewLoadingFinished(mraidView);
	}

	public void mraidViewLoadingFailed(BOOMMRAIDView mraidView,
			MRAIDViewTrackerInf mraidViewTrackerInf) {
		mraidViewTrackerInf.viewLoadingFailed(mraidView);
	}

	/**
	 * function to showVideoAds
	 */
	public void showVideoAds(String GUID, ValreBexTrackerInf valreBexTrackerInf, VIDEO_PLAYER_TYPE enumVideoPlayerType){		
		this.GUID = GUID;	
		mValreBexTrackerInf = valreBexTrackerInf;
		
		//Init private var which are required
		mActivityContext = valreBexTrackerInf.getContext();		
		
		//Init Progress Dialog
		dialog = new ProgressDialog(mActivityContext, ProgressDialog.THEME_HOLO_DARK);
		
		//add the video player type to be used
		mEnumUserSelectedVideoPlayerType = enumVideoPlayerType;

		//check if has network
		NetworkReachability reachability = new NetworkReachability();
		
		//If network is not found then call error message and return
		if(!reachability.isNetworkAvailable(mActivityContext)){
			// Without a network the flow stops here: the error result goes to the tracker, then
			// handleResponse runs its dialog dismissal and tracking-type check.
			OperationResult operationalResult = new OperationResult();
			operationalResult.setOperationalCode(OperationResult.ERROR);
			operationalResult.setErrorInfo(ERROR_TYPE.NETWORK_ERROR);
			operationalResult.setResultMessages(OperationResult.OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
			
			this.triggerVideoTrackEvent(operationalResult);
			
			this.handleResponse(operationalResult);
			return;
		}
		
		// PREROLL and REWARDS both fetch rules first and differ only inside getBusinessRules.
		// OFFERLIST gives the executor a null result and never shows the progress dialog.
		switch (enumVideoPlayerType) {
			case PREROLL:
				this.getBusinessRules();
				break;
				
			case REWARDS:
				this.getBusinessRules();
				break;
			
			case OFFERLIST:
				//Execute the rules directly, without fetched business rules
				ValreBexRulesExecutor valreBexRulesExecutor = new ValreBexRulesExecutor(
						mActivityContext, null, this.mEnumUserSelectedVideoPlayerType, this.GUID);
				valreBexRulesExecutor.executeRules();
				break;
		}		
	}

	public void setDataTracking(BusinessRules mBusinessRules,
			String mVPID) {
		mManager.setDataTracking(mBusinessRules,mVPID);
	}
	
	/**
	 * Fetches the business rules for the selected ad type.
	 * Preroll requests are posted with Preroll=Y and the JSON ad request,
	 * other types are requested with Reward=Y
	 */
	private void getBusinessRules() {	
		String mCountryCode = Util.getCountryCode(mActivityContext);
		
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		alBasicNameValuePair.add(new BasicNameValuePair("publisherGUID", GUID));
		alBasicNameValuePair.add(new BasicNameValuePair("countrycode", mCountryCode));
		alBasicNameValuePair.add(new BasicNameValuePair("version", "3.0"));
		
		BusinessRulesHandler businessRulesHandler;
		// For PREROLL the request is a POST with publisherGUID, countrycode, version=3.0,
		// offerList="", Preroll=Y, Reward="" and JsonParamList. REWARDS sends the same first four
		// by GET, with Preroll="" and Reward=Y.
		if (mEnumUserSelectedVideoPlayerType == ValreBexResourceManager.VIDEO_PLAYER_TYPE.PREROLL) {
			businessRulesHandler = new BusinessRulesHandler(this,
					SDKAnalyticsHandler.TRACKING_TYPE.GET_OFFER, RequestBaseHandler.HTTP_METHOD.POST);

			alBasicNameValuePair.add(new BasicNameValuePair("offerList",
					ValreBexResourceManager.NO_VALUE));
			alBasicNameValuePair.add(new BasicNameValuePair("Preroll", "Y"));
			alBasicNameValuePair.add(new BasicNameValuePair("Reward",
					ValreBexResourceManager.NO_VALUE));

			AdRequestBuilder mAdRequestBuilder = new AdRequestBuilder(
					mActivityContext);
			String mJsonAdRequest = mAdRequestBuilder.createJsonAdRequest()
					.toString();

			alBasicNameValuePair.add(new BasicNameValuePair("JsonParamList",
					mJsonAdRequest));

		} else {
			businessRulesHandler = new BusinessRulesHandler(this,
					SDKAnalyticsHandler.TRACKING_TYPE.GET_OFFER, RequestBaseHandler.HTTP_METHOD.GET);
			alBasicNameValuePair.add(new BasicNameValuePair("offerList",
					ValreBexResourceManager.NO_VALUE));
			alBasicNameValuePair.add(new BasicNameValuePair("Preroll",
					ValreBexResourceManager.NO_VALUE));
			alBasicNameValuePair.add(new BasicNameValuePair("Reward", "Y"));
		}
		
		businessRulesHandler.setRequestParameter(alBasicNameValuePair);
		businessRulesHandler.execute();
		
		// The dialog is shown after the request starts and stays up until handleResponse dismisses
		// it.
		showProgressDialog(true);
	}
	
	private void showProgressDialog(boolean isToShow) {	
		
		dialog.setMessage("Please wait");
		
		//Show dialog
		if (isToShow) {
			dialog.show();	
		}
		else{
			//Dismiss Dialog
			dialog.dismiss();
		}
		
		dialog.setCancelable(false);
	}
	
	/**
	 * Handles the response of the getOffer request.
	 * This is the point where RulesExecutor is hit, to start execution depending
	 * on the selected video player type
	 */
	@Override
	public void handleResponse(OperationResult operationResult) {		
		
		//Dismiss dialog
		showProgressDialog(false);
		
		// A null result or tracking type ends handling once the dialog is dismissed. Only
		// GET_OFFER results are acted on.
		if (operationResult == null || operationResult.getTrackingType() == null) {
			return;
		}
		else {
			switch (operationResult.getTrackingType()) {
			case GET_OFFER:
				// On success the executor runs with the fetched rules result; on any other code
				// the result goes to the tracker unchanged.
				if (operationResult.getOperationalCode() == OperationResult.SUCCESS) {
					ValreBexRulesExecutor valreBexRulesExecutor = new ValreBexRulesExecutor(
							mActivityContext, operationResult,
							mEnumUserSelectedVideoPlayerType, GUID);
					valreBexRulesExecutor.executeRules();
				}
				else {
					triggerVideoTrackEvent(operationResult);
				}
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Either the super call or the explicit throw raises CloneNotSupportedException, so no
		// copy of the singleton is ever returned.
		super.clone();
        throw new CloneNotSupportedException(); 
	}
	
	public void triggerVideoTrackEvent(OperationResult operationalResult, OperationResult.OPERATIONAL_RESULT_MESSAGES messageType, int points){
		//for debugging for error messages
		Logger.e("", operationalResult.getMessage());
		
		// Overwrites the message type and points on the given result before handing it on. Both
		// overloads rely on showVideoAds having set the tracker.
		operationalResult.setResultMessages(messageType);
		operationalResult.setPoints(points);
		
		mValreBexTrackerInf.onVideoTrackEvent(operationalResult);
	}
	
	public void triggerVideoTrackEvent(OperationResult operationResult){
		mValreBexTrackerInf.onVideoTrackEvent(operationResult);
	}
}
