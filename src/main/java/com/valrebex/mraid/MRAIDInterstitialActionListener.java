/*
 * Callback that receives a video URL to play from the JavaScript bridge.
 */
package com.valrebex.mraid;

public interface MRAIDInterstitialActionListener {

    void mraidNativeFeaturePlayVideo(String url);

}
