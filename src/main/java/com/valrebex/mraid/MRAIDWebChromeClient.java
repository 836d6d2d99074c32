/*
 * WebChromeClient for the MRAID WebView that routes page console output to the app logger and
 * suppresses JavaScript confirm and prompt dialogs.
 */
package com.valrebex.mraid;

import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valrebex.framework.common.Logger;

class MRAIDWebChromeClient extends WebChromeClient {

    private static final String TAG = "MRAIDWebChromeClient";

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage cm) {
        // Returning false for a null message leaves it to WebView's default handling.
        if (cm.message() == null) {
            return false;
        }
        // Messages containing "Uncaught ReferenceError" are dropped without logging, yet still
        // count as handled below.
        if (!cm.message().contains("Uncaught ReferenceError")) {
            Logger.i(TAG,
                    "JS console:-> "
                            + cm.message()
                            + (cm.sourceId() == null ? "" : " at " + cm.sourceId())
                            + ":"
                            + cm.lineNumber());
        }
        // True marks the message as handled, so WebView does not log it again itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return handlePopups(result);
    }

    @Override
    public boolean onJsPrompt(
            WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return handlePopups(result);
    }

    /**
     * Cancelling makes the page's confirm() return false and prompt() return null; returning true
     * keeps WebView from showing its own dialog.
     */
    private boolean handlePopups(JsResult result) {
        result.cancel(); // don't show JavaScript confirm or prompt dialogs
        return true;
    }
}
