/*
 * Builds the JSON body of an ad request as four nested objects: app, device, user and site. Each
 * object is assembled by its own private method from ApplicationInfo, DeviceInfo and
 * AdRequestLocationInfo, all read from the stored Context. Each section catches its own
 * JSONException, logs it and returns the keys added before the failure, so callers may get a
 * request with sections or keys missing. The single categories array feeds cat in both app and
 * site, and sect_cat in app. The device section casts the Context to Activity, so the builder
 * needs an Activity to produce a request.
 */
package com.valrebex.vast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valrebex.framework.common.Logger;
import com.valrebex.vast.model.AdRequestLocationInfo;
import com.valrebex.vast.model.ApplicationInfo;
import com.valrebex.vast.model.DeviceInfo;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestBuilder {
	private Context mContext;

	/**
	 * Instance field set from getClass(), so a subclass logs under its own name.
	 */
	private String TAG = getClass().getName();

	public static final String SITE = "site";
	public static final String DOMAIN = "domain";
	public static final String BUNDLE = "bundle";
	public static final String CAT = "cat";
	public static final String SECTIONCAT = "sect_cat";
	public static final String DNT = "dnt";
	public static final String CB = "cb";
	public static final String PRIVACYPOLICY = "privacypolicy";
	public static final String STOREURL = "storeurl";
	public static final String UNKNOWN = "Unknown";
		
	private String categories[] = {"IAB-09"};
	public static final String CONTENT_PAGE_URL = "content_page_url";
	public static final String NAME="name";
	public static final String DIDSHA_1="didsha1";
	private static final String MAKE = "make";
	private static final String CARRIER = "carrier";
	private static final String OS = "os";
	private static final String VERSION_CODE = "version";
	private static final String USER = "user";
	private static final String DEVICE = "device";
	private static final String APPLICATION = "app";
	private static final String MODEL = "model";
	private static final String OSV = "osv";
	private static final String CONN_TYPE = "conntype";
	private static final String DEVICE_TYPE = "devicetype";
	private static final String IFA = "ifa";
	private static final String UA = "ua";
	private static final String GENDER = "gender";
	private static final String YOB = "yob";
	private static final String LAT = "lat";
	private static final String LON = "lon";
	private static final String COUNTRY = "country";
	private static final String NO_VALUE = "";
	/**
	 * Bounds for the cache buster. With MIN_VALUE 1 the range is MAX_VALUE - 1 + 1, which equals
	 * Integer.MAX_VALUE and does not overflow.
	 */
	public static final int MAX_VALUE=Integer.MAX_VALUE;
	public static final int MIN_VALUE=1;
	

	public AdRequestBuilder(Context context) {
		this.mContext = context;
	}

	public JSONObject createJsonAdRequest() {

		JSONObject jsonObjAdRequest=new JSONObject();

		// All four sections share one try, so the first put that throws skips every section after
		// it.
		try{
			jsonObjAdRequest.put(APPLICATION, createJsonObjForApp());
			jsonObjAdRequest.put(DEVICE, createJsonObjForDevice());
			jsonObjAdRequest.put(USER, createJsonObjForUser());
			jsonObjAdRequest.put(SITE, createJsonForSite());

		}catch(JSONException jsonException){
			Log.e(TAG, jsonException.getMessage(), jsonException);
		}

		return jsonObjAdRequest;
	}
	
	private JSONObject createJsonForSite(){
		JSONObject jsonObjAdRequest=new JSONObject();

		// A new value on each call gives each request its own cb, drawn from getCacheBuster's
		// range.
		int randomNumber = getCacheBuster(MIN_VALUE, MAX_VALUE);

		try{
		jsonObjAdRequest.put(CB,randomNumber);
		jsonObjAdRequest.put(CAT, createJsonArrayFromStringArray(categories));
		jsonObjAdRequest.put(CONTENT_PAGE_URL, UNKNOWN);
		}catch(JSONException jsonException){
			Log.e(TAG, jsonException.getMessage(), jsonException);
		}

		return jsonObjAdRequest;
	}


	private JSONObject createJsonObjForApp() {
		JSONObject jsonObjectApp=new JSONObject();
		ApplicationInfo applicationInfo=new ApplicationInfo(mContext);
		try{
			jsonObjectApp.put(DOMAIN,applicationInfo.getDomain());
			jsonObjectApp.put(BUNDLE,applicationInfo.getBundle());
			jsonObjectApp.put(NAME, applicationInfo.getName());
			jsonObjectApp.put(PRIVACYPOLICY, applicationInfo.getPrivacyPolicy());
			jsonObjectApp.put(STOREURL, applicationInfo.getStoreUrl(mContext));
			jsonObjectApp.put(CAT, createJsonArrayFromStringArray(categories));
			jsonObjectApp.put(SECTIONCAT, createJsonArrayFromStringArray(categories));
			jsonObjectApp.put(VERSION_CODE, applicationInfo.getVersionCode());
		}catch(JSONException jsonException){
			Log.e(TAG, jsonException.getMessage(), jsonException);
		}


		return jsonObjectApp;
	}

	private JSONObject createJsonObjForDevice() {
		JSONObject jsonObjectDevice=new JSONObject();

		DeviceInfo deviceInfo=new DeviceInfo(mContext);
		// The cast throws ClassCastException when the builder was made with a non-Activity
		// Context. It runs outside the try, so the exception reaches the caller of
		// createJsonAdRequest.
		AdRequestLocationInfo locationInfo=new AdRequestLocationInfo((Activity)mContext);	
		try{
			jsonObjectDevice.put(OS, deviceInfo.getOS());
			jsonObjectDevice.put(CARRIER, deviceInfo.getCarrier());
			Logger.d(TAG,"latitude is "+locationInfo.getLatitude());
			Logger.d(TAG,"longitude is "+locationInfo.getLongitude());
			// A coordinate of exactly 0 counts as unknown and is sent as an empty string instead
			// of a number. Latitude and longitude are tested separately, so one can be numeric
			// while the other is empty.
			if(locationInfo.getLatitude() == 0.0f){
				jsonObjectDevice.put(LAT, NO_VALUE);
			}
			else{
				jsonObjectDevice.put(LAT, locationInfo.getLatitude());
			}
			
			if(locationInfo.getLongitude() == 0.0f){
				jsonObjectDevice.put(LON, NO_VALUE);
			}
			else{
				jsonObjectDevice.put(LON, locationInfo.getLongitude());
			}
				
			jsonObjectDevice.put(COUNTRY, locationInfo.getCountry());
			jsonObjectDevice.put(MAKE, deviceInfo.getMake());
			jsonObjectDevice.put(MODEL, deviceInfo.getModel());
			jsonObjectDevice.put(OSV, deviceInfo.getOSVersion()); 
			jsonObjectDevice.put(CONN_TYPE, deviceInfo.getConnectionType());
			jsonObjectDevice.put(DEVICE_TYPE, deviceInfo.getDeviceType());
			jsonObjectDevice.put(DNT, deviceInfo.getLimitAdTracking());
			jsonObjectDevice.put(DIDSHA_1, deviceInfo.getDeviceID(mContext));
			jsonObjectDevice.put(IFA, deviceInfo.getIdentifierForAdvertisers());
			jsonObjectDevice.put(UA, deviceInfo.getUserAgent());
		}
		catch(JSONException jsonException){
			Log.e(TAG, jsonException.getMessage(), jsonException);
		}



		return jsonObjectDevice;
	}

	/**
	 * All four user fields are sent as empty strings; lat and lon here stay empty even when the
	 * device section carries coordinates.
	 */
	private JSONObject createJsonObjForUser() {
		JSONObject jsonObjectUser=new JSONObject();
		try{
			jsonObjectUser.put(GENDER, NO_VALUE);
			jsonObjectUser.put(YOB, NO_VALUE);
			jsonObjectUser.put(LAT, NO_VALUE);
			jsonObjectUser.put(LON, NO_VALUE);
			
		}
		catch(JSONException jsonException){
			Log.e(TAG, jsonException.getMessage(), jsonException);
		}
		return jsonObjectUser;
	}

	/**
	 * Copies the strings in order; an empty array gives an empty JSON array and a null array
	 * throws NullPointerException.
	 */
	private JSONArray createJsonArrayFromStringArray(String[] categoryArray) {
		JSONArray categoryJsonArray=new JSONArray();
		for (String cat : categoryArray) {
			categoryJsonArray.put(cat);
		}
		return categoryJsonArray;
	}
	
	/**
	 * Returns a uniform int in [min, max]: nextInt(range) yields 0 to range-1, shifted up by min,
	 * so min 1 and max Integer.MAX_VALUE give 1 to 2147483647. The range must be positive: min 0
	 * with max Integer.MAX_VALUE overflows range to Integer.MIN_VALUE, and nextInt then throws
	 * IllegalArgumentException.
	 */
	public static int getCacheBuster(int min, int max) {
	Random rn = new Random();
	int range = max - min + 1;
	return rn.nextInt(range) + min;
	
}

}
