package com.valrebex.vast.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valrebex.util.Util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * All the devices related information will be shared with ad server
 */
public class DeviceInfo {
    /**
     * Empty string is returned where a value cannot be read.
     */
    private final String NO_VALUE = "";

    /*Following constants used for verify connection type*/
    private static final int UNKNOWN_CONNECTION_TYPE = 0;
    private static final int ETHERNET = 1;
    private static final int WIFI = 2;
    private static final int CELLULAR_DATA = 3;
    private static final int CELLULAR_DATA_2G = 4;
    private static final int CELLULAR_DATA_3G = 5;
    private static final int CELLULAR_DATA_4G = 6;
    private static final String ANDROID = "Android";
    private static final String HTTP_AGENT = "http.agent";
    private static final String DOT = ".";
    private Activity mActivity;
    private TelephonyManager mTelephonyMgr;
    private WifiManager mWifiManager;

    public DeviceInfo(Context context) {
        // The context must be an Activity or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(
                                                        Context.TELEPHONY_SERVICE);
        mWifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Function return Google advertising id of user defiend to the specific device
     * @return string of type google advertising id
     */
    public String getIdentifierForAdvertisers() {
        // The advertising identifier comes from the util helper; nothing is cached here.
        return Util.getAdvertisingId(mActivity);
    }

    /**
     * Function returns Ip address of the device in the form of string.
     * @return string of type ip address
     */
    public String getIpAddress() {
        String ipAddress = NO_VALUE;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);

        // Wi-Fi is tried first; a device without Wi-Fi network info goes on to the interfaces.
        if (Util.hasPermission(Manifest.permission.ACCESS_WIFI_STATE, mActivity)
                && wifi != null && wifi.isConnected()) {
            // Wifi is connected
            ipAddress = intToIp(mWifiManager.getConnectionInfo().getIpAddress());
        } else if (Util.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, mActivity)) {
            try {
                for (Enumeration<NetworkInterface> en =
                        NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr
                            = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        final InetAddress inetAddress = enumIpAddr.nextElement();

                        // Every non-loopback, non-link-local address overwrites the previous
                        // one, so the last found wins.
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            ipAddress = inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ex) {
                // Keep the last address found so far
            }
        }
        return ipAddress;
    }

    /**
     * Function is used to return Android as OS type.
     * @return string of OS type
     */
    public String getOS() {
        return ANDROID;
    }

    /**
     * Function returns the network operator name of the device.
     * @return string of type service provider name
     */
    public String getCarrier() {
        String carrier = NO_VALUE;

        if(Util.hasPermission(Manifest.permission.READ_PHONE_STATE, mActivity)){
            // Needs READ_PHONE_STATE; without it the carrier is the empty string.
            carrier = mTelephonyMgr.getNetworkOperatorName();
        }

        return carrier;
    }

    /**
     * Function returns make of the device
     * @return string of type device make
     */
    public String getMake() {
        return Build.MANUFACTURER;
    }

    /**
     * Function returns model of the device
     * @return string of type device model
     */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Function returns the limit ad tracking flag.
     * @return integer value of limit ad tracking
     */
    public int getLimitAdTracking() {
        // The value and its meaning come from the util helper.
        return Util.getLimitAdTracking(mActivity);
    }

    /**
     * Function returns string value of OS version
     * @return string value of OS version
     */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Function returns integer value of connection type
     * 0:Unknown connection type
     * 1:Ethernet
     * 2:Wifi
     * 3:Cellular Data - generic
     * 4:Cellular Data - 2G
     * 5:Cellular Data - 3G
     * 6:Cellular Data - 4G
     * @return integer value of connection type
     */
    public int getConnectionType() {
        int connectionType = UNKNOWN_CONNECTION_TYPE;

        // Without ACCESS_NETWORK_STATE the type is always reported as unknown.
        if(Util.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE, mActivity)) {
            connectionType = getInternetConnectionType();
        }
        return connectionType;
    }

    /**
     * Function returns device type of integer format
     * @return integer value of device type
     */
    public int getDeviceType() {
        // Always returns 1.
        return 1;
    }

    /**
     * This function returns the user agent from the http.agent system property.
     * @return string value of user agent
     */
    public String getUserAgent() {
        // May be null when the http.agent property is not set.
        return System.getProperty(HTTP_AGENT);
    }

    /**
     * This method is to convert integer ip to string
     * @param ipAddress ip address of integer type, lowest byte first
     * @return String
     */
    private String intToIp(int ipAddress) {
        return new StringBuilder(String.valueOf((ipAddress & 0xff))).append(DOT).
                append(String.valueOf((ipAddress >> 8 & 0xff))).append(DOT).
                append(String.valueOf((ipAddress >> 16 & 0xff))).append(DOT).
                append(String.valueOf((ipAddress >> 24 & 0xff))).toString();
    }

    /**
     * Gets internet connection type.
     *
     * @return the connection type.
     */
    private int getInternetConnectionType() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Order of checks decides priority: ethernet, then Wi-Fi, then mobile.
        if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnected()) {
            return ETHERNET;
        } else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return WIFI;
        } else if (connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE) != null
                && connMgr.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).isConnected()) {
            // Any connected mobile network returns here, so the 2G and 3G branch below uses the
            // same condition and is never reached.
            return CELLULAR_DATA;
        } else if (connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE) != null && connMgr.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).isConnected()) {
            // 2g vs 3g vs 4g
            if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype()
                    == TelephonyManager.NETWORK_TYPE_EDGE
                    || connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype()
                    == TelephonyManager.NETWORK_TYPE_GPRS) {
                return CELLULAR_DATA_2G;
            } else {
                return CELLULAR_DATA_3G;
            }
        } else if (connMgr.getNetworkInfo(
                ConnectivityManager.TYPE_WIMAX) != null && connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected()) {
            // WiMAX is the only case reported as 4G.
            return CELLULAR_DATA_4G;
        }
        return UNKNOWN_CONNECTION_TYPE;
    }

    /**
     * Function returns the device id.
     * @param mContext
     * @return String
     */
    public String getDeviceID(Context mContext) {
        // Reads the id through the given context rather than the stored Activity.
        return Util.getDeviceID(mContext);
    }
}
