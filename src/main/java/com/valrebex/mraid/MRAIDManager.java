/*
 * Creates an MRAID ad web view for one URL and serves as its listener and native adapter. It
 * reacts to load, failure and close, handles orientation and resize settings, and turns the view's
 * native requests (dial, SMS, browser, calendar, picture storage, video) into Android intents or
 * utility calls. Most of these requests then send an analytics event. isViewLoaded is set when the
 * view finishes loading and cleared when it closes. setDataTracking must be called before any
 * feature that tracks or plays video, because those paths read mBusinessRules.
 */
package com.valrebex.mraid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.handler.SDKAnalyticsHandler.TRACKING_TYPE;
import com.valrebex.mraid.handler.MRAIDNetworkHandler;
import com.valrebex.util.NetworkUtils;
import com.valrebex.util.Util;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view built in loadInterstitialView gets this same object as both its listener and its native
 * adapter, so every callback below comes back here.
 */
public class MRAIDManager implements MRAIDViewListener, MRAIDNativeAdapter, HandlerInf {

    private static final String TAG = MRAIDManager.class.getSimpleName();
    private final String mURL;
    private final Activity mContext;
    private MRAIDOfferListListener mraidOfferListListener = null;
    private final MRAIDViewTrackerInf mraidViewTrackerInf;
    /**
     * True from mraidViewLoaded until mraidViewClose; showAsInterstitial refuses to show while it
     * is false.
     */
    private boolean isViewLoaded;
    private MRAIDInterstitialActionListener mRAIDInterstitialActionListener = null;
    /**
     * Stays null until setDataTracking runs; trackEvent dereferences it directly.
     */
    private BusinessRules mBusinessRules;
    private final OperationResult mOperationResult;
    private String mVPID;

    /**
     * The context is taken from the tracker, so the tracker must not be null. Either listener may
     * be null, and that decides how video playback and close are handled.
     */
    public MRAIDManager(String url, MRAIDViewTrackerInf mraidViewTrackerInf, MRAIDOfferListListener mraidOfferListListener, MRAIDInterstitialActionListener mRAIDInterstitialActionListener) {
        mContext = mraidViewTrackerInf.getContext();
        this.mraidViewTrackerInf = mraidViewTrackerInf;
        this.mURL = url;
        this.mraidOfferListListener = mraidOfferListListener;
        this.mRAIDInterstitialActionListener = mRAIDInterstitialActionListener;
        mOperationResult = new OperationResult();
        // Starts as SUCCESS and is reused by sendAnalyticsToDeveoper, which changes only its
        // message.
        mOperationResult.setOperationalCode(OperationResult.SUCCESS);
    }

    public void requestMRAIDView() {
        MRAIDNetworkHandler networkHandler = new MRAIDNetworkHandler(this, TRACKING_TYPE.GET_OFFER);
        ArrayList<BasicNameValuePair> alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
        alBasicNameValuePair.add(new BasicNameValuePair("countrycode", "AU"));
        alBasicNameValuePair.add(new BasicNameValuePair("version", "3.0"));
        alBasicNameValuePair.add(new BasicNameValuePair("offerList", "Y"));
        alBasicNameValuePair.add(new BasicNameValuePair("Preroll", ""));
        alBasicNameValuePair.add(new BasicNameValuePair("Reward", ""));
        networkHandler.setRequestParameter(alBasicNameValuePair);
        createMRAIDView(mURL);
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        this.mContext.startActivity(intent);
        trackEvent(TRACKING_TYPE.INTERSTITIAL_CALL);
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON, BOOMMRAIDView boommraidView) {
        try {
            Util.createCalenderEvent(mContext, eventJSON);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
            Util.fireErrorEvent(boommraidView, e.getMessage(), "createCalenderEvent");
        }
        // Runs after the try/catch, so the calendar event is tracked even when the JSON failed to
        // parse.
        trackEvent(TRACKING_TYPE.INTERSTITIAL_CALENDER);
    }


    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        // Exactly one handler plays the video: the offer list listener first, then the
        // interstitial listener, and otherwise the built-in player.
        if (mraidOfferListListener != null) {
            mraidOfferListListener.mraidNativeFeaturePlayVideo(url);
        } else if (mRAIDInterstitialActionListener != null) {
            this.mRAIDInterstitialActionListener.mraidNativeFeaturePlayVideo(url);
        } else {
            baseMraidNativeFeaturePlayVideo(url);
        }
    }

    public void baseMraidNativeFeaturePlayVideo(String url){
        // Any exception here returns without playing or tracking, including the
        // NullPointerException when setDataTracking was never called.
        try {
            mBusinessRules.setYoutubeLink(URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
            // The decoded URL is stored as the YouTube link first, because isYoutubeVideo and both
            // players read it from mBusinessRules.
            if (Util.isYoutubeVideo(mBusinessRules)) {
                Logger.v("TAG", "YOUTUBE"+mBusinessRules.getYoutubeLink());
                Util.showVideoPlayerYT(mContext, mBusinessRules);
            } else {
                Logger.v("TAG", "NON YOUTUBE"+mBusinessRules.getYoutubeLink());
                Util.showVideoPlayerNonYT(mContext, mBusinessRules);
            }

    }


    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // ACTION_VIEW passes the URL to whichever app handles its scheme.
        this.mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        trackEvent(TRACKING_TYPE.INTERSTITIAL_OPEN);
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url, BOOMMRAIDView mWebView) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is practically
            // unreachable. The store event is tracked either way, while the download itself runs
            // in ImageDownloadingTask.
            storePictureInGallery(URLDecoder.decode(url, "UTF-8"), mWebView);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Util.fireErrorEvent(mWebView, e.getMessage(), "storePicture");
        }
        trackEvent(TRACKING_TYPE.INTERSTITIAL_STOREPICTURE);
    }


    @Override
    public void mraidNativeFeatureSendSms(String url) {
        // ACTION_SENDTO opens a messaging app addressed to the URI's recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        this.mContext.startActivity(intent);
        trackEvent(TRACKING_TYPE.INTERSTITIAL_SMS);

    }

    @Override
    public void onMraidViewFailed(BOOMMRAIDView mraidView) {

        // Failure handling is left to the resource manager, which also receives the tracker.
        ValreBexResourceManager.getInstance().mraidViewLoadingFailed(mraidView, mraidViewTrackerInf);

    }

    @Override
    public void handleResponse(OperationResult operationResult) {
        // the view is created whatever the result code is
        if (operationResult.getOperationalCode() == OperationResult.ERROR) {
            createMRAIDView(mURL);
        } else {
            // The switch has no cases, so every tracking type reaches default and then creates the
            // view, as the error branch does.
            switch (operationResult.getTrackingType()) {
                default:
                    break;
            }
            createMRAIDView(mURL);
        }
    }

    private void createMRAIDView(String url) {
        loadInterstitialView(url);

    }

    private void showAsInterstitial(BOOMMRAIDView mraidView) {
        // Guards against showing before load finishes: it logs a warning and does nothing.
        if (!isViewLoaded) {
            Logger.w(TAG, "interstitial is not ready to show");
            return;
        }

        mraidView.showAsInterstitial();

    }

    @Override
    public void mraidViewLoaded(BOOMMRAIDView mraidView) {
        // Set before showAsInterstitial, because that method checks this flag and would otherwise
        // return early.
        isViewLoaded = true;
        if (mraidView.isInterstitial()) {
            showAsInterstitial(mraidView);
        }
        ValreBexResourceManager.getInstance().mraidViewLoadindFinished(mraidView, mraidViewTrackerInf);

    }

    @Override
    public void mraidViewExpand(BOOMMRAIDView mraidView, String url) {
        mraidView.expand(url);

    }

    @Override
    public void mraidViewClose(BOOMMRAIDView mraidView) {
        // The offer list listener and the interstitial listener are checked independently, so when
        // both are present the list closes and the hosting activity finishes.
        isViewLoaded = false;
        if(mraidOfferListListener != null) {
            mraidOfferListListener.closeOfferlist();
        }
        if (mRAIDInterstitialActionListener != null) {
            mContext.finish();
        }

    }

    @Override
    public void setOrientationProperties(BOOMMRAIDView mraidView, String properties) {
        try {
            // Expects an object such as
            // {"allowOrientationChange":true,"forceOrientation":"portrait"}. A missing key throws
            // JSONException, so nothing is applied and the error goes back to the view.
            JSONObject jsonObject = new JSONObject(properties);
            boolean allowOrientationChange = jsonObject.getBoolean("allowOrientationChange");
            String forceOrientation = jsonObject.getString("forceOrientation");
            mraidView.setOrientationProperties(allowOrientationChange, forceOrientation);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
            Util.fireErrorEvent(mraidView, e.getMessage(), "setOrientationProperties");
        }

    }

    @Override
    public void setResizeProperties(BOOMMRAIDView mraidView, String properties) {
        Logger.e(TAG, "setResizeProperties :: " + properties);
        try {
            JSONObject jsonObject = new JSONObject(properties);
            // Unlike orientation, the whole parsed object is passed through, so the view validates
            // the keys; only malformed JSON is reported from here.
            mraidView.setResizeProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
            Util.fireErrorEvent(mraidView, e.getMessage(), "setResizeProperties");
        }

    }

    /**
     * close, resize and useCustomClose pass straight to the view without tracking.
     */
    @Override
    public void close(BOOMMRAIDView mWebView) {
        mWebView.close();
    }

    @Override
    public void resize(BOOMMRAIDView mWebView) {
        mWebView.resize();
    }

    @Override
    public void useCustomClose(BOOMMRAIDView mWebView, String useCustomCloseValue) {
        mWebView.useCustomClose(useCustomCloseValue);
    }

    private void loadInterstitialView(String url) {
        try {
            // The new view is not kept here; it talks back only through the listeners passed in.
            // An IOException is only printed, so no view is created and no load or fail callback
            // comes from here.
            new BOOMMRAIDView(mContext, url, this, mraidOfferListListener, this, true, mRAIDInterstitialActionListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void storePictureInGallery(String url, BOOMMRAIDView mWebView) {
        ImageDownloadingTask imageLoadingTask = new ImageDownloadingTask(mContext, mWebView);
        imageLoadingTask.execute(url);
    }


    /**
     * Must run before any tracked feature or baseMraidNativeFeaturePlayVideo, since trackEvent
     * reads mBusinessRules without a null check.
     */
    public void setDataTracking(BusinessRules mBusinessRules, String vpId) {
        this.mBusinessRules = mBusinessRules;
        this.mVPID = vpId;
    }

    private void trackEvent(TRACKING_TYPE type) {
        // ANDROID_ID is read on every event and sent under the ASIdentifierManagerID key.
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // No result listener is given, so analytics responses never return to this class.
        SDKAnalyticsHandler handler = new SDKAnalyticsHandler(null, type);
        ArrayList<BasicNameValuePair> alBasicNameValuePair = NetworkUtils.getBaseNameValuePairs(mBusinessRules, mVPID);
        alBasicNameValuePair.add(new BasicNameValuePair("boomguid", mBusinessRules.getBoomguid()));
        alBasicNameValuePair.add(new BasicNameValuePair("platform", "mobile"));
        alBasicNameValuePair.add(new BasicNameValuePair("fre", mBusinessRules.getFreqCapValue()));
        alBasicNameValuePair.add(new BasicNameValuePair("ID", mBusinessRules.getPCGUID()));
        alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));
        alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y"));
        alBasicNameValuePair.add(new BasicNameValuePair("callback",
                mBusinessRules.getCallbackurl() != null ? mBusinessRules.getCallbackurl() : ""));
        alBasicNameValuePair.add(new BasicNameValuePair("type", "interstitial"));
        switch (type) {
            case IMPRESSION:
                Log.v(TAG, "offerslist loading impression");
                // IMPRESSION throws away the common list and sends only four fields; here boomguid
                // carries the PCGUID value, not getBoomguid.
                alBasicNameValuePair = new ArrayList<BasicNameValuePair>();
                alBasicNameValuePair.add(new BasicNameValuePair("offerList", "Y".toUpperCase()));
                alBasicNameValuePair.add(new BasicNameValuePair("boomguid", mBusinessRules.getPCGUID()));
                alBasicNameValuePair.add(new BasicNameValuePair("msdk", "Y"));
                alBasicNameValuePair.add(new BasicNameValuePair("ASIdentifierManagerID", android_id));
                break;
            case INTERSTITIAL_CLOSE:
                // Each remaining listed type adds one flag set to "Y" to the common list; types
                // not listed send only the common list.
                alBasicNameValuePair.add(new BasicNameValuePair("close", "Y"));
                break;
            case INTERSTITIAL_OPEN:
                alBasicNameValuePair.add(new BasicNameValuePair("open", "Y"));
                break;
            case INTERSTITIAL_CALENDER:
                alBasicNameValuePair.add(new BasicNameValuePair("calender", "Y"));
                break;
            case INTERSTITIAL_PLAYVIDEO:
                alBasicNameValuePair.add(new BasicNameValuePair("playvideo", "Y"));
                break;
            case INTERSTITIAL_STOREPICTURE:
                alBasicNameValuePair.add(new BasicNameValuePair("storepicture", "Y"));
                break;
            case INTERSTITIAL_ADREADY:
                alBasicNameValuePair.add(new BasicNameValuePair("adready", "Y"));
                break;
            case INTERSTITIAL_CLICKTHROUGH:
                alBasicNameValuePair.add(new BasicNameValuePair("clickthrough", "Y"));
                break;
            case INTERSTITIAL_CALL:
                alBasicNameValuePair.add(new BasicNameValuePair("call", "Y"));
                break;
            case INTERSTITIAL_SMS:
                alBasicNameValuePair.add(new BasicNameValuePair("sms", "Y"));
                break;
            default:
                break;
        }
        handler.setRequestParameter(alBasicNameValuePair);
        // The endpoint is chosen per type by the handler, and then the request is sent.
        handler.setUrl(handler.getUrl(type));
        handler.execute();
    }

    private void sendAnalyticsToDeveoper(OperationResult.OPERATIONAL_RESULT_MESSAGES messageType) {
        // The shared result object is overwritten each time; its operational code stays SUCCESS
        // from the constructor.
        mOperationResult.setResultMessages(messageType);
        ValreBexResourceManager valreBexResourceManager = ValreBexResourceManager.getInstance();
        valreBexResourceManager.triggerVideoTrackEvent(mOperationResult);
    }

}
