package com.valrebex;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Every url "loads": the WebViewClient hears page started and finished, as on a device. */
@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {

    /** Every url this view was asked to load, javascript: ones included. */
    public final List<String> loadedUrls = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        // Client callbacks run before the load is handed on, so a WebViewClient hears page started
        // and finished first.
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
