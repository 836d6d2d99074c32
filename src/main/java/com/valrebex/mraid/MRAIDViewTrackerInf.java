/*
 * Supplies the host Activity and receives each view's load success or failure.
 */
package com.valrebex.mraid;

import android.app.Activity;

public interface MRAIDViewTrackerInf {
    Activity getContext();
    void viewLoadingFinished(BOOMMRAIDView webView);
    void viewLoadingFailed(BOOMMRAIDView webView);
}
