/*
 * Drives VAST handling by parsing each successful network result into the VASTModel. A wrapper
 * with a tag URI triggers another fetch through VASTNetworkHandler with this manager as handler,
 * so handleResponse runs again for the next document. An inline response with creatives starts
 * VastPlayer with the model; anything else sends the model's error URLs through VastErrorHandler.
 * The depth limit comes from the BusinessRules in the constructor's OperationResult.
 */
package com.valrebex.vast;

import android.content.Context;
import android.content.Intent;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.util.Util;
import com.valrebex.vast.model.VASTModel;

public class VASTManager implements HandlerInf {

	private OperationResult mOperationResult;
	private Context mContext;
	private VASTModel mVastModel;
	/**
	 * Stays 0 when no OperationResult is given, and then only level 0 may fetch or play.
	 */
	private int mVASTWrapperLevel=0;
	private int mWrapperLevel;
	
	public VASTManager(Context context, OperationResult operationResult) {
		this.mContext=context;
		this.mVastModel=new VASTModel();
		this.mOperationResult = operationResult;
		setVASTWrapperLevel();
		mWrapperLevel=0;
	}

	private void setVASTWrapperLevel(){
		
		BusinessRules mBusinessRules;
		
		if(mOperationResult != null) {
			mBusinessRules = (BusinessRules) mOperationResult.getResult();
			mVASTWrapperLevel = mBusinessRules.getWrapperLevels();
		}		
	}
	
	@Override
	public void handleResponse(OperationResult operationResult) {		
		// Only an operational code of 0 moves on; any other response sends the error URLs.
		if(operationResult.getOperationalCode() == OperationResult.SUCCESS) {
			mOperationResult = operationResult;
			launchVastPlayer();
		} else {
			VastErrorHandler.getInstance().sendVastError(mVastModel.getAdError());
		}
	}
	
	private void launchVastPlayer() {
		VASTParser parser=new VASTParser(mContext,mOperationResult,mVastModel);
		mVastModel=parser.parseVast();
		
		 // Both branches require mWrapperLevel <= limit. With a limit of 2, wrappers at levels 0,
		 // 1 and 2 are fetched; at level 3 even a response with creatives falls to the error
		 // branch.
		 if(mVastModel.getAdVASTTagURI()!=null && !mVastModel.getAdVASTTagURI().isEmpty() && mWrapperLevel<=mVASTWrapperLevel){
				//Check for infinite loop before requesting for Wrapper XML
				 requestVASTAd();
				 mWrapperLevel++;
			
		}else if(!mVastModel.getAdCreatives().isEmpty() && mWrapperLevel<=mVASTWrapperLevel){
				Intent vast = new Intent(mContext,VastPlayer.class);
				vast.putExtra("vast_model", 
						mVastModel);
		        mContext.startActivity(vast);
		         
				 //In case there is no VAST Creatives in the VAST tag response
			 }else{
				VastErrorHandler vastErrorHandler=VastErrorHandler.getInstance();
				vastErrorHandler.sendVastError(mVastModel.getAdError());
			}	        
    }
 
	/**
	 * Called with no tag URI, it reparses the current result instead of fetching.
	 */
	public void requestVASTAd() {
		String url=mVastModel.getAdVASTTagURI();
		if(url !=null){
			url=Util.extractCDATA(url);
			VASTNetworkHandler networkHandler = new VASTNetworkHandler(this, url); 
			networkHandler.execute();
		}else{
			launchVastPlayer();
		}
			
	}

}
