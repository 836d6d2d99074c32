package com.valrebex.vast.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.valrebex.framework.common.Logger;
import com.valrebex.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
This class get the location information of a device.
Returns country, latitude and longitude values of a device.
 */
public class AdRequestLocationInfo {
    private static final int TWO = 2;
    private final String TAG = getClass().getName();
    private static final String NO_VALUE = "";
    private Activity mActivity;
    private List<Address> mAddresses;
    private Location mLocation;
    private float longitude = 0.0f;
    private float latitude = 0.0f;

    public AdRequestLocationInfo(Activity mContext) {
        mActivity = mContext;
        Geocoder geocoder = new Geocoder(mActivity.getBaseContext(), Locale.getDefault());

        // Both coarse and fine location permissions must be granted; with only one of them no
        // location is read and every getter falls back.
        if (Util.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, mActivity) &&
                Util.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, mActivity)) {
            // The location is read once here, so later getters report this snapshot and never a
            // fresher fix.
            mLocation = getLocationByProvider();
            if(mLocation != null) {
                try {
                    // Only one address is requested, which is all getCountry() reads.
                    mAddresses = geocoder.getFromLocation(
                            mLocation.getLatitude(), mLocation.getLongitude(), 1);
                } catch (IOException ioException) {
                    // A geocoder failure leaves mAddresses null, so getCountry() falls back to the
                    // telephony country.
                    Logger.e(TAG, ioException.getMessage());
                }
            }
        } else {
            mLocation = null;
        }
    }

    /**
     * Get location by provider, preferring the network provider over GPS.
     * @return the last known location, or null if none is available.
     */
    private Location getLocationByProvider() {
        Location location = null;
        LocationManager locationManager =
                (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Network is checked before GPS, so an enabled network provider wins even when its
            // last fix is older; GPS is asked when the network has no fix.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // On this exception the method still returns null, the same as having no provider.
            Logger.e(TAG, illegalArgumentException.getMessage());
        }
        return location;
    }

    /**
     * Function returns the device's latitude on the basis of the provider 
    used to fetch the location.
     * @return latitude value of type float.
     */
    public float getLatitude() {
        if (mLocation != null){
            // The double goes through its decimal text before becoming a float, so precision is
            // cut to float range, e.g. 12.3456789 becomes about 12.345679.
            latitude = Float.parseFloat(String.valueOf(mLocation.getLatitude()));
        }
        // Without a location this stays 0.0, which callers cannot tell apart from a real zero
        // latitude.
        return latitude;
    }

    /**
     * Function returns the device's longitude on the basis of the provider 
     * used to fetch the location.
     * @return longitude value of type float.
     */
    public float getLongitude() {
        if (mLocation != null){
            // Same double to float narrowing as the latitude.
            longitude = Float.parseFloat(String.valueOf(mLocation.getLongitude()));
        }
        return longitude;
    }

    /**
     * Function returns the device's country.
     * Provided that the geocoder API which takes latitude and longitude param 
     * and returns user's current country 
     * getFromLocation (double latitude, double longitude, int maxResults) method.
     * In the case, the geocoder is not available, then it will take the country 
     * from telephony systems by invoking the
     * getUserCountryCode() method.
     * @return country value of type String.
     */
    public String getCountry() {
        // The geocoder country code is returned as given, while the telephony fallback is
        // lower-cased.
        if (mAddresses != null && mAddresses.size() > 0) {
            return mAddresses.get(0).getCountryCode();
        }
        return getUserCountryCode();
    }

    /**
     * This function returns country code from country iso using telephony manager.
     * @return String:country code
     */
    private String getUserCountryCode() {
        TelephonyManager telephonyManager =
                (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Find user country in usim first
        String simCountry = telephonyManager.getSimCountryIso();
        // Only a two-letter ISO code is accepted; empty or other lengths fall through to the
        // network check.
        if (simCountry != null && simCountry.length() == TWO) {
            return simCountry.toLowerCase(Locale.US); // 2 * characters country code
        }
        // Otherwise use the network country, unless the phone is CDMA
        else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            String networkCountry = telephonyManager.getNetworkCountryIso(); // network country
            if (networkCountry != null && networkCountry.length() == TWO) {
                return networkCountry.toLowerCase(Locale.US);
            }
        }

        // An empty string means no country could be found.
        return NO_VALUE;
    }
}
