/*
 * Static helpers for an ad SDK. They store offer actions and ad-ID data in shared preferences,
 * read device details (IP, country, user agent, ANDROID_ID), launch the video player activities,
 * open a calendar event editor from JSON, and report MRAID feature support and errors by injecting
 * JavaScript into a BOOMMRAIDView. The static telephonyManager is assigned in setSupportedServices
 * before the SMS and tel checks that read it run. generateAdvertisingId fills the
 * "boom_preference" keys on a background thread. Until it finishes, getAdvertisingId and
 * getLimitAdTracking return "" and 0.
 */
package com.valrebex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;
import com.valrebex.framework.common.Logger;
import com.valrebex.handler.BusinessRules;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    private static final String TAG = Util.class.getSimpleName();
    /**
     * Null until setSupportedServices assigns it; isSmsSupported and isTelSupported dereference it
     * and are only reached through that method.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Key in the "boom_preference" file, written by generateAdvertisingId as 1 when tracking is
     * limited and 0 otherwise.
     */
    public final static String LIMIT_AD_TRACKING = "limit_ad_tracking";
    public final static String ADVERTISING_ID = "advertising_id";
    public static final String ANDROID_PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String ANDROID_PERMISSION_SEND_SMS = "android.permission.SEND_SMS";
    /**
     * SimpleDateFormat pattern for the event JSON "start" and "end" values: minute precision
     * followed by a zone offset, with no seconds field.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mmZZZZZ";
    private static final String MONTH = "MM";
    private static final String MINUTE = "mm";
    private static final String VND_ANDROID_CURSOR_ITEM_EVENT = "vnd.android.cursor.item/event";
    public static String url;
    private static final String TITLE = "title";
    private static final String LOCATION = "location";
    private static final String START = "start";
    private static final String END = "end";
    /**
     * Recurrence attached to every calendar event: weekly on Tuesdays and Thursdays, 11
     * occurrences, weeks starting on Sunday.
     */
    private static final String RULE = "FREQ=WEEKLY;COUNT=11;WKST=SU;BYDAY=TU,TH";
    private static final String DESCRIPTION = "description";
    private static final String YEAR = "yyyy";
    private static final String DATE = "dd";
    private static final String HOUR = "kk";

    /**
     * Stores the action under the offer id in the default preferences, which isOfferAlreadyAvailed
     * reads. Nothing is written when either argument is null or empty.
     */
    public static void saveInPrefs(Context context, String offerId, String action) {
        if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(action)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(offerId, action).apply();
        }
    }

    /**
     * True once any non-empty value is stored under offerId. This uses the default preferences,
     * not the "boom_preference" file used for the advertising data.
     */
    public static boolean isOfferAlreadyAvailed(Context context, String offerId) {
        boolean isAvailed = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String valueSaved = prefs.getString(offerId, "");
        if (!TextUtils.isEmpty(valueSaved)) {
            isAvailed = true;
        }
        return isAvailed;
    }

    /**
     * Returns 0 both when tracking is not limited and when generateAdvertisingId has not yet
     * stored a value.
     */
    public static int getLimitAdTracking(Context context) {
        SharedPreferences preferences = context.
                getSharedPreferences("boom_preference", Context.MODE_PRIVATE);
        return preferences.getInt(LIMIT_AD_TRACKING, 0);
    }

    /**
     * Minutes wrap at 60 and the separator is a dot. Example: 125000 ms gives 2 minutes and 125 %
     * 60 = 5 seconds, so "02.05". 3725000 ms also gives "02.05", because the hour is dropped (62 %
     * 60 = 2).
     */
    public static String convertToMMSS(long timeToConvert) {
        return String.format(Locale.getDefault(), "%02d.%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeToConvert)
                        % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeToConvert)
                        % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * "NonYoutube" and "Mraid" are sentinel ids for the other player types, so only a real id
     * selects the YouTube path. A null model throws.
     */
    public static boolean isYoutubeVideo(BusinessRules model) {
        return null != model.getYoutubeId() && !model.getYoutubeId().
                equals("NonYoutube") && !model.getYoutubeId().
                equals("Mraid");

    }

    /**
     * Checks the permission against this app's own package name.
     */
    public static boolean hasPermission(String permission, Context context) {
        PackageManager packageManager = context.getPackageManager();
        int hasPerm = packageManager.checkPermission(
                permission, context.getPackageName());
        if (hasPerm == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a throwaway WebView to read its default user agent, then percent-encodes the string
     * with Uri.encode.
     */
    public static String getUseragent(Activity mActivityContext) {
        return Uri.encode((new WebView(mActivityContext)).getSettings().getUserAgentString());
    }

    /**
     * Walks the interfaces in enumeration order and returns the first IPv4 address that is not
     * loopback. Returns "" when none matches or when enumeration throws SocketException.
     */
    public static String getIpAddress() {
        try {
            List<NetworkInterface> mInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            if (mInterfaces.size() > 0) {
                for (NetworkInterface intf : mInterfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                    if (addrs.size() > 0) {
                        for (InetAddress addr : addrs) {
                            if (!addr.isLoopbackAddress() &&
                                    InetAddressUtils.isIPv4Address(addr.getHostAddress())) {
                                return addr.getHostAddress(); //we need to return the inet address.
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e(TAG, ex.getMessage());
        }

        return "";
    }

    public static String getAppBundle(Activity mActivityContext) {
        return mActivityContext.getPackageName();
    }

    public static String getCountryCode(Activity mActivityContext) {
        // Uses the current configuration locale. The result can be empty when that locale carries
        // no country.
        String mCountryCode = mActivityContext.getResources().getConfiguration().locale.getCountry();
        return mCountryCode.toUpperCase();
    }

    public static String getDeviceID(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*
     * Methods return;
     * @true if case of PREROLL
     * @false if case of REWARDS or in case of OFFERLIST
     */
    public static boolean hasUserSelectedPrerollType() {
        boolean value = false;
        // Switching on a null enum value throws NullPointerException, so the resource manager must
        // already hold a selection.
        switch (ValreBexResourceManager.getInstance().mEnumUserSelectedVideoPlayerType) {
            case PREROLL:
                value = true;
                break;

            case REWARDS:
                value = false;
                break;

            case OFFERLIST:
                value = false;
                break;
        }
        return value;
    }

    /*
     * Methods return;
     * @true if case of REWARDS
     * @false if case of PREROLL or in case of OFFERLIST
     */
    public static boolean hasUserSelectedReward() {
        boolean value = false;
        // Same switch as hasUserSelectedPrerollType, with only REWARDS mapping to true.
        switch (ValreBexResourceManager.getInstance().mEnumUserSelectedVideoPlayerType) {
            case REWARDS:
                value = true;
                break;

            case PREROLL:
                value = false;
                break;

            case OFFERLIST:
                value = false;
                break;
        }
        return value;
    }

    /**
     * Parses the event JSON and opens a calendar edit screen through ACTION_EDIT with the event
     * MIME type. "title" is optional and becomes empty when missing. "description", "location",
     * "start" and "end" are required: getString throws JSONException without them. An unparsable
     * date is rethrown as JSONException, so callers handle a single exception type.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void createCalenderEvent(Context mContext, String eventJSON) throws JSONException {
        JSONObject jsonResponse = new JSONObject(eventJSON);
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType(VND_ANDROID_CURSOR_ITEM_EVENT);
        calIntent.putExtra(Events.TITLE, jsonResponse.optString(TITLE));
        calIntent.putExtra(Events.DESCRIPTION, jsonResponse.getString(DESCRIPTION));
        calIntent.putExtra(Events.EVENT_LOCATION, jsonResponse.getString(LOCATION));
        // Parses in the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date mDateStart;
        Date mDateEnd;
        String mStart = jsonResponse.getString(START);
        String mEnd = jsonResponse.getString(END);
        try {
            mDateStart = simpleDateFormat.parse(mStart);
            mDateEnd = simpleDateFormat.parse(mEnd);
        } catch (ParseException e) {
            Logger.e(TAG, e.getMessage());
            throw new JSONException(e.getMessage());
        }
        // Splits the parsed instant into fields in the default time zone and rebuilds it as a
        // GregorianCalendar, which drops the seconds. The month is decremented because
        // GregorianCalendar months are zero-based, so "03" becomes 2.
        int mStartYear = Integer.parseInt((String) DateFormat.format(YEAR, mDateStart));
        int mStartMonth = Integer.parseInt((String) DateFormat.format(MONTH, mDateStart));
        int mStartDate = Integer.parseInt((String) DateFormat.format(DATE, mDateStart));
        int mStartHours = Integer.parseInt((String) DateFormat.format(HOUR, mDateStart));
        int mStartMinut = Integer.parseInt((String) DateFormat.format(MINUTE, mDateStart));
        GregorianCalendar calDateStart = new GregorianCalendar(mStartYear, mStartMonth - 1, mStartDate, mStartHours, mStartMinut);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDateStart.getTimeInMillis());
        int mEndYear = Integer.parseInt((String) DateFormat.format(YEAR, mDateEnd));
        int mEndMonth = Integer.parseInt((String) DateFormat.format(MONTH, mDateEnd));
        int mEndDate = Integer.parseInt((String) DateFormat.format(DATE, mDateEnd));
        int mEndHours = Integer.parseInt((String) DateFormat.format(HOUR, mDateEnd));
        int mEndMinut = Integer.parseInt((String) DateFormat.format(MINUTE, mDateEnd));
        GregorianCalendar calDateEnd = new GregorianCalendar(mEndYear, mEndMonth - 1, mEndDate, mEndHours, mEndMinut);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDateEnd.getTimeInMillis());
        // Marks the event all-day whatever the begin and end times, and adds the fixed weekly
        // recurrence.
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        calIntent.putExtra(Events.RRULE, RULE);
        calIntent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
        calIntent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        mContext.startActivity(calIntent);
    }

    private static boolean isCalendarSupported(List<String> supportedNativeFeatures, Context context) {
        // Calendar support requires the feature to be declared, API level 14 or higher (the level
        // of CalendarContract), and WRITE_CALENDAR to be granted.
        boolean retval = supportedNativeFeatures.contains("calendar") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED;
        Logger.d(TAG, "isCalendarSupported " + retval);
        return retval;
    }

    /**
     * Matches the exact feature name "inlineVideo" in the list supplied by the caller.
     */
    private static boolean isInlineVideoSupported(List<String> supportedNativeFeatures) {
        boolean retval = supportedNativeFeatures.contains("inlineVideo");
        Logger.d(TAG, "isInlineVideoSupported " + retval);
        return retval;
    }

    /**
     * Needs both phone-state and SMS permissions, a phone radio (type not NONE), and a non-null
     * line-1 number. Logs the result.
     */
    private static boolean isSmsSupported(Context context) {
        boolean retval = false;
        if (hasPermission(ANDROID_PERMISSION_READ_PHONE_STATE, context)
                && hasPermission(ANDROID_PERMISSION_SEND_SMS, context)
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && telephonyManager.getLine1Number() != null) {
            retval = true;
        }
        Logger.d(TAG, "isSmsSupported " + retval);
        return retval;
    }

    private static boolean isStorePictureSupported(List<String> supportedNativeFeatures) {
        boolean retval = supportedNativeFeatures.contains("storePicture");
        Logger.d(TAG, "isStorePictureSupported " + retval);
        return retval;
    }

    /**
     * Same test as isSmsSupported without the SEND_SMS permission, and without logging.
     */
    private static boolean isTelSupported(Context context) {
        boolean retval = false;
        if (hasPermission(ANDROID_PERMISSION_READ_PHONE_STATE, context)
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && telephonyManager.getLine1Number() != null) {
            retval = true;
        }
        return retval;
    }


    /**
     * Backs canAppSupportedNativeFeature. Arrays.asList returns a fixed-size list that writes
     * through to this array.
     */
    private static final String[] alCanAppSupportedNativeFeature = {
            "calendar",
            "inlineVideo",
            "storePicture",
            "sms",
            "tel"
    };


    public static final String CALENDAR = "calendar";
    public static final String INLINE_VIDEO = "inlineVideo";
    public static final String STORE_PICTURE = "storePicture";
    public static final String SMS = "sms";
    public static final String TEL = "tel";

    /**
     * Fixed-size list of the five feature names the app can offer. It holds the same strings as
     * the constants above.
     */
    public static final List<String> canAppSupportedNativeFeature = Arrays.asList(alCanAppSupportedNativeFeature);


    /**
     * Assigns telephonyManager first, because the SMS and tel checks dereference it. Then it
     * injects one mraid.setSupports call for each of the five features, each with the boolean
     * concatenated as a true or false JavaScript literal.
     */
    public static void setSupportedServices(List<String> supportedNativeFeatures,
                                            Context context, BOOMMRAIDView mraidView) {

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Logger.d(TAG, "setSupportedServices");
        mraidView.injectJavascript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, " + Util.isCalendarSupported(supportedNativeFeatures,
                context) + ");");
        mraidView.injectJavascript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, " + Util.isInlineVideoSupported(supportedNativeFeatures) + ");");
        mraidView.injectJavascript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, " + Util.isSmsSupported(context) + ");");
        mraidView.injectJavascript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, " + Util.isStorePictureSupported(supportedNativeFeatures) + ");");
        mraidView.injectJavascript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, " + Util.isTelSupported(context) + ");");
    }

    /**
     * All three launchers use request code 300 and always set IS_REWARD to true, so results come
     * back to the caller's onActivityResult under 300.
     */
    public static void showVideoPlayerYT(Activity activity, BusinessRules model) {
        Intent intent = new Intent(activity, BMYouTubePlayerViewActivity.class);
        intent.putExtra("BUSINESSRULES", model);
        intent.putExtra("IS_REWARD", true);
        activity.startActivityForResult(intent, 300);
    }

    /**
     * Adds the offer-list origin and already-rewarded flags that the shorter overload leaves out.
     */
    public static void showVideoPlayerYT(Activity activity, BusinessRules model, boolean
            mIsPlayerLaunchedFromOfferlist, boolean isRewardAlreadyGiven) {
        Intent intent = new Intent(activity, BMYouTubePlayerViewActivity.class);
        intent.putExtra("BUSINESSRULES", model);
        intent.putExtra("IS_REWARD", true);
        intent.putExtra("playerLaunchedFromOfferlist", mIsPlayerLaunchedFromOfferlist);
        intent.putExtra("isRewardAlreadyGiven", isRewardAlreadyGiven);
        activity.startActivityForResult(intent, 300);
    }

    /**
     * Launches the non-YouTube player with the same extras and request code as the short YouTube
     * overload.
     */
    public static void showVideoPlayerNonYT(Activity activity, BusinessRules model) {
        Intent intent = new Intent(activity, BMNonYoutubePlayerActivity.class);
        intent.putExtra("BUSINESSRULES", model);
        intent.putExtra("IS_REWARD", true);
        activity.startActivityForResult(intent, 300);
    }

    /**
     * Returns "" until generateAdvertisingId has stored an id, and also when its lookup failed.
     */
    public static String getAdvertisingId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("boom_preference",
                Context.MODE_PRIVATE);
        return preferences.getString(Util.ADVERTISING_ID, "");
    }

    // Check whether Google Play Services is available on the device.
    private static boolean checkPlayServices(Context context) {
        // Any status other than SUCCESS counts as unavailable, including statuses the user could
        // repair.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a single mraid.triggerErrorEvent call and injects it into the ad view; both arguments
     * pass through escapeJavaScriptString so each sits inside its own quoted JavaScript string
     * literal.
     */
    public static void fireErrorEvent(final BOOMMRAIDView boommraidView, final String message,
                                      final String action) {
        // Each argument is escaped before being wrapped in single quotes. For example, the message
        // it's becomes 'it\'s', so the quote cannot end the literal early.
        String err = "mraid.triggerErrorEvent('"
                + escapeJavaScriptString(message)
                + "','"
                + escapeJavaScriptString(action)
                + "');";
        boommraidView
                .injectJavascript(err);

    }

    private static String escapeJavaScriptString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // U+2028 and U+2029 end a line inside older JavaScript string literals, so
                    // they are escaped too. Escaping '<' and '>' means a sequence such as a
                    // closing script tag never appears literally in the injected code.
                    if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Trims the input and, if it starts with "<![CDATA[", returns the text between that marker (9
     * characters) and the first "]]>". For example, "<![CDATA[abc]]>" gives "abc". A form without
     * the leading '<' is also accepted and is cut at the first "]]". Any other input comes back
     * trimmed but otherwise unchanged. A null argument throws.
     */
    public static String extractCDATA(String data) {
        data = data.trim();
        final int INDEX_CDATA_START = 9;
        if (data.startsWith("<![CDATA[")) {
            data = data.substring(INDEX_CDATA_START);
            int i = data.indexOf("]]>");
            // An opening marker without its closing marker is treated as malformed input and
            // throws IllegalStateException rather than returning partial text.
            if (i == -1) {
                throw new IllegalStateException(
                        "argument starts with <![CDATA[ but cannot find pairing ]]&gt;");
            }
            data = data.substring(0, i);
        } else if (data.startsWith("![CDATA[")) {
            data = data.substring(8);
            int i = data.indexOf("]]");
            if (i == -1) {
                throw new IllegalStateException(
                        "argument starts with <![CDATA[ but cannot find pairing ]]&gt;");
            }
            data = data.substring(0, i);
        }
        return data;
    }

    /**
     * Returns without touching preferences when Play Services is unavailable, so earlier values
     * stay. Otherwise the lookup runs on a new thread, because getAdvertisingIdInfo blocks and
     * throws IllegalStateException on the main thread.
     */
    public static void generateAdvertisingId(final Context context) {
        if (!checkPlayServices(context)) {
            Logger.d(TAG, "play service not available");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // These defaults are what gets stored when the lookup throws, overwriting any
                // previously saved id with "" and the flag with 0.
                String id = "";
                boolean isLAT = false;
                try {

                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    id = adInfo.getId();
                    isLAT = adInfo.isLimitAdTrackingEnabled();
                    Logger.d(TAG, "ADV ID IS" + id);
                } catch (IOException
                        | GooglePlayServicesRepairableException
                        | IllegalStateException
                        | GooglePlayServicesNotAvailableException ioException) {
                    Logger.e(TAG, ioException.getMessage());
                }

                SharedPreferences preferences =
                        context.getSharedPreferences("boom_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(Util.ADVERTISING_ID, id);
                int lat = isLAT ? 1 : 0;
                editor.putInt(Util.LIMIT_AD_TRACKING, lat);
                // commit writes synchronously, which blocks only this worker thread.
                editor.commit();
            }
        }.start();
    }

}
