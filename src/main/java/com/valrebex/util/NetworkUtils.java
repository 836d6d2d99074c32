/*
 * Builds lists of request parameters from a campaign's business rules and a vpid value. Both
 * methods add vpid only when it is non-empty. The campaign list prefers the video campaign id and
 * falls back to the game GUID, while the offer-list set adds a GUID and a frequency value that
 * defaults to a constant.
 */
package com.valrebex.util;

import android.text.TextUtils;

import com.valrebex.framework.common.Constants;
import com.valrebex.handler.BusinessRules;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NetworkUtils {
	
	public static ArrayList<BasicNameValuePair> getBaseNameValuePairs(BusinessRules rule,String vpid) {

		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		String id = "";
		// A null or empty video campaign id falls back to the game GUID, which is added as ID even
		// when it is empty itself.
		if (!TextUtils.isEmpty(rule.getVideoCampaignId())) {
			id = rule.getVideoCampaignId();
		} else {
			id = rule.getGameCampaignGUID();
		}
		alBasicNameValuePair.add(new BasicNameValuePair("ID", id));
		if (!TextUtils.isEmpty(vpid)){
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", vpid));
		}
		
		return alBasicNameValuePair;
	}
	
	
	public static ArrayList<BasicNameValuePair> getOfferListBaseNameValuePairs(String guid,String vpid,BusinessRules rule) {
		String freqvalue = Constants.FRE_VALUE;
		ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
		
		// Optional values are left out entirely, not sent as empty parameters.
		if (!TextUtils.isEmpty(vpid)){
			alBasicNameValuePair.add(new BasicNameValuePair("vpid", vpid));
		}
		
		if (!TextUtils.isEmpty(guid)){
			alBasicNameValuePair.add(new BasicNameValuePair("boomguid", guid));
		}
		// The rule's freq-cap value replaces the FRE_VALUE default only when it is non-empty, so
		// fre is present in every list.
		if(rule.getFreqCapValue()!=null && !TextUtils.isEmpty(rule.getFreqCapValue())){
			freqvalue = rule.getFreqCapValue();
		}
		
		alBasicNameValuePair.add(new BasicNameValuePair("fre", freqvalue));		

		return alBasicNameValuePair;

	}

}
