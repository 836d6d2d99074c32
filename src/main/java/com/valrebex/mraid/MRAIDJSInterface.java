/*
 * Bridge object exposed to an ad's JavaScript in a WebView. Each @JavascriptInterface method
 * forwards a call from the page to one of the listeners given to the constructor, passing the
 * owning BOOMMRAIDView where the listener takes it. MRAID actions go to MRAIDViewListener, device
 * features to MRAIDNativeAdapter, and offer-list and survey actions to MRAIDOfferListListener;
 * only getPlacementType and isViewable answer directly. WebView calls these methods on its own
 * background thread, not the UI thread.
 */
package com.valrebex.mraid;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.valrebex.framework.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MRAIDJSInterface {

    private static final String INLINE = "inline";
    private static final String INTERSTITIAL = "interstitial";
    private static final String TAG = "MRAIDJSInterface";
    private final BOOMMRAIDView mWebView;
    private final MRAIDViewListener mraidViewListener;
    private final boolean isInterstitial;
    /**
     * open, createCalendarEvent and storePicture call this without a null check, so it must be set
     * for those page calls; playVideo alone tolerates null.
     */
    private final MRAIDNativeAdapter mRAIDNativeFeatureListener;
    private final MRAIDOfferListListener mraidOfferListListener;
    /**
     * Used only by playVideo, and only when the native-feature listener is null.
     */
    private final MRAIDInterstitialActionListener mRAIDInterstitialActionListener;

    /**
     * The constructor accepts any listener as null; each bridge method dereferences only the
     * listener it forwards to, so a missing listener fails only when the page calls one of its
     * methods.
     */
    public MRAIDJSInterface(MRAIDNativeAdapter mraidNativeFeatureListener, BOOMMRAIDView mWebView,
                            MRAIDViewListener mraidViewListener, boolean isInterstitial,
                            MRAIDOfferListListener mraidOfferListListner,
                            MRAIDInterstitialActionListener interstitialActionListener) {
        this.mRAIDNativeFeatureListener = mraidNativeFeatureListener;
        this.mWebView = mWebView;
        this.mraidViewListener = mraidViewListener;
        this.isInterstitial = isInterstitial;
        this.mraidOfferListListener = mraidOfferListListner;
        this.mRAIDInterstitialActionListener = interstitialActionListener;
    }

    @JavascriptInterface
    public void open(String url) {
        try {
            // Page URLs may arrive percent-encoded; decoding first lets the scheme test see
            // "tel%3A123" as "tel:123", and it also turns '+' into a space.
            url = URLDecoder.decode(url, "UTF-8");
            // These are prefix tests only: "smsto:..." also counts as SMS, and every value
            // matching neither prefix, whatever its scheme, goes to the browser.
            if (url.startsWith("sms")) {
                // Handle sms
                mRAIDNativeFeatureListener.mraidNativeFeatureSendSms(url);
            } else if (url.startsWith("tel")) {
                // Handle tel
                mRAIDNativeFeatureListener.mraidNativeFeatureCallTel(url);
            } else {
                mRAIDNativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void playVideo(String url) {
        // The native adapter wins when it is set; if both listeners are null, the call is dropped
        // without notice.
        if (mRAIDNativeFeatureListener != null) {
            mRAIDNativeFeatureListener.mraidNativeFeaturePlayVideo(url);
        } else if (mRAIDInterstitialActionListener != null) {
            mRAIDInterstitialActionListener.mraidNativeFeaturePlayVideo(url);
        }

    }

    @JavascriptInterface
    public void expand(String url) {

        mraidViewListener.mraidViewExpand(mWebView, url);

    }

    @JavascriptInterface
    public void createCalendarEvent(String eventJSON) {
        mRAIDNativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(eventJSON, mWebView);
    }

    @JavascriptInterface
    public void storePicture(final String url) {
        mRAIDNativeFeatureListener.mraidNativeFeatureStorePicture(url, mWebView);
    }

    @JavascriptInterface
    public void setOrientationProperties(String orientationProperties) {
        mraidViewListener.setOrientationProperties(mWebView, orientationProperties);
    }

    @JavascriptInterface
    public void setResizeProperties(String resizeProperty) {
        mraidViewListener.setResizeProperties(mWebView, resizeProperty);
    }

    @JavascriptInterface
    public void close() {
        mraidViewListener.close(mWebView);
    }

    @JavascriptInterface
    public void resize() {
        mraidViewListener.resize(mWebView);
    }

    @JavascriptInterface
    public void useCustomClose(String useCustomClose) {
        mraidViewListener.useCustomClose(mWebView, useCustomClose);
    }

    /**
     * Answers from the constructor flag: "interstitial" when it is true, "inline" otherwise.
     */
    @JavascriptInterface
    public String getPlacementType() {
        if (!isInterstitial) {
            return INLINE;
        } else {
            return INTERSTITIAL;
        }
    }

    @JavascriptInterface
    public boolean isViewable() {
        // Checks only the view's own visibility flag, so a VISIBLE view that is off screen or
        // inside a hidden parent still reports true.
        boolean isViewable = mWebView.getVisibility() == View.VISIBLE;
        Logger.d("MRAIDJSInterface", "current state of view is " + isViewable);

        return isViewable;
    }

    @JavascriptInterface
    public void showSurvey(String data) {
        // Delegates to submitButton, so survey data and submit-button data reach the listener the
        // same way.
        mraidOfferListListener.submitButton(data);
    }
    @JavascriptInterface
    public void fetchUrl(String URL) {
        mraidOfferListListener.fetchUrl(URL);
    }

    @JavascriptInterface
    public void terminalEnd(String data) {
        mraidOfferListListener.terminalEnd(data);
    }

    @JavascriptInterface
    public void CloseSurveyPopupPage() {
        mraidOfferListListener.CloseSurveyPopupPage();
    }
    @JavascriptInterface
    public void closeOfferlist() {
        mraidOfferListListener.closeOfferlist();
    }

    @JavascriptInterface
    public void demographicssumbit(String DemType, String Option) {
        mraidOfferListListener.demographicssumbit(DemType, Option);
    }

    @JavascriptInterface
    public void surveyPoints(String rewards,String parentQuestionId,String gameCampaignGUID) {
        mraidOfferListListener.surveyPoints(rewards,parentQuestionId,gameCampaignGUID);
    }

    @JavascriptInterface
    public void submitButton(String data) {
        mraidOfferListListener.submitButton(data);
    }
    @JavascriptInterface
    public void brandliftsubmit(String value) {
        mraidOfferListListener.brandliftsubmit(value);
    }
    @JavascriptInterface
    public void brandliftvideocampaignid(String value) {
        mraidOfferListListener.brandliftvideocampaignid(value);
    }

    @JavascriptInterface
    public void needhelp(String value){
        mraidOfferListListener.needhelp(value);
    }

    @JavascriptInterface
    public void closeme(){
        // Same effect as closeOfferlist.
        mraidOfferListListener.closeOfferlist();
    }

    @JavascriptInterface
    public void offerlistLoaded(String value) {
        // Only a case-insensitive "YES" notifies the listener; any other value is ignored, and
        // null throws NullPointerException.
        if(value.equalsIgnoreCase("YES")) {
            mraidOfferListListener.offerlistLoaded();
        }
    }
}
