package com.valrebex.vast.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This is an ApplicationInfo class which is used to set the application's 
   meta data
 * in the overall video request object.
 */
public class ApplicationInfo {
    public static final String BASE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private Activity mActivity;

    public ApplicationInfo(Context context) {
        // The context must be an Activity or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    /**
     * Function used to return the applications current version.
     * @return integer.
     */
    public int getVersionCode() {
        int version = 0;
        try {
            PackageInfo packageInfo =
                    mActivity.getPackageManager().getPackageInfo(
                            mActivity.getPackageName(), 0);
            // versionCode is the integer build number, not the version name.
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays 0 when the package cannot be found
        }
        return version;
    }
    
    /**
     * Function returns application's most recently represented full screen 
       activity's simple name.
     * @return String.
     */
    public String getView() {
        // This names the class of the Activity passed in, not whatever is on screen later.
        return mActivity.getClass().getSimpleName();
    }

    /**
     * Function returns application's subject name.
     * @return String.
     */
    public String getName() {
        PackageManager packageManager = mActivity.getApplicationContext().getPackageManager();
        android.content.pm.ApplicationInfo applicationInfo;
        String name;
        try {
            applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // The label is cast to String, so a label held as another CharSequence type would fail the
        // cast.
        name = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        return name;
    }

    /**
     * Function returns application's subject domain.
     * @return String.
     */
    public String getDomain() {
        // The package name is reversed by segment, e.g. "com.example.app" gives "app.example.com".
        List<String> reverseBundle = Arrays.asList(mActivity.getApplicationContext().getPackageName().split("\\."));
        Collections.reverse(reverseBundle);
        return TextUtils.join(".", reverseBundle);
    }

    /**
     * Function returns, whether privacy policy of the application is existed 
       or not.
     * @return integer (0=not exist, 1= exist).
     */
    public int getPrivacyPolicy() {
        // Always 0.
        return 0;
    }

    /**
     * Get google play store URL.
     * @return String.
     */
    public String getStoreUrl(Context mContext) {
        // Uses the package of the given context, not of the stored Activity.
        StringBuilder mStoreUrlBuilder =
                new StringBuilder(BASE_PLAY_STORE_URL).append(
                        mContext.getPackageName());
        return mStoreUrlBuilder.toString();
    }

    /**
     * Function returns unique store bundle/package for the application.
     * @return String.
     */
    public String getBundle() {
        return mActivity.getApplicationContext().getPackageName();
    }
}
