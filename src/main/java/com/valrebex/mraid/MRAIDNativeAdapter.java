/*
 * Native actions the bridge requests: dialing, SMS, browser, video, calendar events and picture
 * storage; the last two also receive the requesting view.
 */
package com.valrebex.mraid;

public interface MRAIDNativeAdapter {

    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON, BOOMMRAIDView webView);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureStorePicture(String url, BOOMMRAIDView webView);

    void mraidNativeFeatureSendSms(String url);

}
