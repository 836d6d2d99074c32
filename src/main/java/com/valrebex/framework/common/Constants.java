package com.valrebex.framework.common;

/**
 * SDK wide constants and settings.
 */
public class Constants {

	/** "fre" value sent when a rule carries no frequency cap value */
	public static final String FRE_VALUE = "0";

	/** system property that points the SDK at another campaign server */
	public static final String CAMPAIGN_URL_PROPERTY = "valrebex.campaign.url";

	public static final String CAMPAIGN_URL = "http://203.0.113.10/MobileWS/GetCampaigns?";

	/**
	 * The GetCampaigns url: the system property when it is set, else the default server.
	 */
	public static String getCampaignUrl() {
		// The property is read on each call, so setting it at run time takes effect for the next
		// request. The url ends in "?", so parameters are appended directly.
		return System.getProperty(CAMPAIGN_URL_PROPERTY, CAMPAIGN_URL);
	}
}
