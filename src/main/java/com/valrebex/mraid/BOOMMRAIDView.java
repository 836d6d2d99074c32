/*
 * Hosts a creative in a JavaScript-enabled WebView with a native close button laid over it. The
 * constructor registers MRAIDJSInterface under the bridge name and loads the URL. The first
 * finished page runs Util.setSupportedServices and calls mraidViewLoaded. After that, page
 * requests drive the view: expand fills the parent, and setResizeProperties stores a size and
 * offset that resize applies in pixels. useCustomClose switches the button, and onLayout places it
 * at the stored position.
 */
package com.valrebex.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valrebex.activities.BMOfferlistActivity;
import com.valrebex.mraid.Utils.MRAIDConstant;
import com.valrebex.mraid.Utils.MRAIDUtils;
import com.valrebex.util.Util;

import java.io.IOException;

import org.json.JSONObject;

/**
 * WebView that shows an MRAID creative or the offer-list page. The page reaches the SDK through
 * the "AndroidFunction" bridge, and the SDK answers it with injectJavascript.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class BOOMMRAIDView extends WebView {

    private static final String JAVASCRIPT = "javascript:";
    // Used for runOnUiThread and for the requested orientation.
    private final Activity mActivity;
    private final MRAIDViewListener mraidViewListener;
    private final boolean isInterstitial;
    private final Button mCloseButton;
    // Set on the first finished page and never cleared, so later loads, including a new URL from
    // expand, report nothing again.
    private boolean isPageLoaded;
    private int resizeWidth;
    private int resizeHeight;
    private int resizeOffsetX;
    private int resizeOffsetY;
    // Stays top right until resize properties name another position.
    private int customClosePosition = MRAIDUtils.CUSTOM_CLOSE_POSITION_TOP_RIGHT;

    public BOOMMRAIDView(Activity context, String url, MRAIDViewListener mraidViewListener,
                         MRAIDOfferListListener mraidOfferListListener,
                         MRAIDNativeAdapter mraidNativeAdapter, boolean isInterstitial,
                         MRAIDInterstitialActionListener mraidInterstitialActionListener)
            throws IOException {
        super(context);
        mActivity = context;
        this.mraidViewListener = mraidViewListener;
        this.isInterstitial = isInterstitial;
        getSettings().setJavaScriptEnabled(true);
        // The page's calls on the bridge name reach this interface, which is given this view so it
        // can answer through injectJavascript.
        addJavascriptInterface(new MRAIDJSInterface(mraidNativeAdapter, this, mraidViewListener,
                isInterstitial, mraidOfferListListener, mraidInterstitialActionListener),
                BMOfferlistActivity.ANDROID_FUNCTION);
        setWebChromeClient(new MRAIDWebChromeClient());
        setWebViewClient(new MRAIDWebViewClient());

        mCloseButton = new Button(context);
        mCloseButton.setText("Close");
        mCloseButton.setTextColor(Color.WHITE);
        mCloseButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The button is a child of the WebView; onLayout sets its place after the WebView's own
        // layout.
        addView(mCloseButton);
        // Loading comes last, so the first page already has the bridge and both clients.
        loadUrl(url);
    }

    private class MRAIDWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reported once, not again for each injected script
            if (!isPageLoaded) {
                isPageLoaded = true;
                Util.setSupportedServices(Util.canAppSupportedNativeFeature, mActivity,
                        BOOMMRAIDView.this);
                mraidViewListener.mraidViewLoaded(BOOMMRAIDView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Called for every load error, not only for the first page.
            mraidViewListener.onMraidViewFailed(BOOMMRAIDView.this);
        }
    }

    /**
     * Runs the code in the page, on the view's thread whatever thread calls it.
     */
    public void injectJavascript(String javascript) {
        // The scheme is added only when missing: "f()" becomes "javascript:f()", while
        // "javascript:f()" is kept as it is.
        final String url = javascript.startsWith(JAVASCRIPT) ? javascript : JAVASCRIPT + javascript;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    public boolean isInterstitial() {
        return isInterstitial;
    }

    public void showAsInterstitial() {
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Changes the size in the layout params that the parent gave, so they keep the parent's type.
     */
    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view not yet attached has no params, so a plain ViewGroup.LayoutParams carries the
        // size until a parent sets its own.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void expand(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty URL keeps the current page and only enlarges the view.
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
                showAsInterstitial();
            }
        });
    }

    public void close() {
        mraidViewListener.mraidViewClose(this);
    }

    public void setResizeProperties(JSONObject resizeProperties) {
        // Only stores the values; nothing moves until resize() runs.
        resizeWidth = MRAIDUtils.getMraidIntProperties(resizeProperties,
                MRAIDConstant.MRAID_RESIZE_PROPERTY.WIDTH);
        resizeHeight = MRAIDUtils.getMraidIntProperties(resizeProperties,
                MRAIDConstant.MRAID_RESIZE_PROPERTY.HEIGHT);
        resizeOffsetX = MRAIDUtils.getMraidIntProperties(resizeProperties,
                MRAIDConstant.MRAID_RESIZE_PROPERTY.OFFSET_X);
        resizeOffsetY = MRAIDUtils.getMraidIntProperties(resizeProperties,
                MRAIDConstant.MRAID_RESIZE_PROPERTY.OFFSET_Y);
        // onLayout reads this position at the next layout.
        customClosePosition = MRAIDUtils.customClosePositionFromString(
                MRAIDUtils.getMraidStringProperties(resizeProperties,
                        MRAIDConstant.MRAID_RESIZE_PROPERTY.CUSTOM_CLOSE_POSITION));
    }

    /**
     * Applies the resize properties, given in density-independent pixels, to the view.
     */
    public void resize() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Converts dp to px: 320 x 50 dp at density 2.0 gives 640 x 100 px, and a 10 dp
                // offset gives 20 px. The int cast drops fractions, so 101 dp at 1.5 gives 151 px.
                float density = getResources().getDisplayMetrics().density;
                setSize((int) (resizeWidth * density), (int) (resizeHeight * density));
                // The offsets move the drawing by translation, so the view's layout position in
                // its parent stays the same.
                setTranslationX(resizeOffsetX * density);
                setTranslationY(resizeOffsetY * density);
                requestLayout();
            }
        });
    }

    public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        // A forced portrait or landscape wins over allowOrientationChange. For any other value,
        // the flag chooses between free rotation and a lock on the current orientation.
        switch (MRAIDUtils.forceOrientationFromString(forceOrientation)) {
            case MRAIDUtils.FORCE_ORIENTATION_PORTRAIT:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case MRAIDUtils.FORCE_ORIENTATION_LANDSCAPE:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                mActivity.setRequestedOrientation(allowOrientationChange
                        ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * "true" hides the close control, because the creative draws its own.
     */
    public void useCustomClose(final String useCustomClose) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // parseBoolean is true only for "true" in any letter case, so null or any other
                // text shows the button.
                mCloseButton.setVisibility(Boolean.parseBoolean(useCustomClose) ? GONE : VISIBLE);
            }
        });
    }

    /**
     * Places the close control at the custom close position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // UNSPECIFIED lets the button take its natural size, which the position maths below uses.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mCloseButton.measure(unspecified, unspecified);
        int position = customClosePosition;
        // A position below CENTER is itself the column, in the top row. CENTER is the middle cell.
        // Any higher position is in the bottom row, at its distance from BOTTOM_LEFT.
        int column = position < MRAIDUtils.CUSTOM_CLOSE_POSITION_CENTER ? position
                : (position == MRAIDUtils.CUSTOM_CLOSE_POSITION_CENTER ? 1
                : position - MRAIDUtils.CUSTOM_CLOSE_POSITION_BOTTOM_LEFT);
        int row = position < MRAIDUtils.CUSTOM_CLOSE_POSITION_CENTER ? 0
                : (position == MRAIDUtils.CUSTOM_CLOSE_POSITION_CENTER ? 1 : 2);
        // Column 0, 1 or 2 puts the button at the left edge, in the middle or at the right edge. A
        // 1000 px view with a 200 px button gives left 0, 400 or 800. Rows work the same way on
        // the height.
        int left = column * (r - l - mCloseButton.getMeasuredWidth()) / 2;
        int top = row * (b - t - mCloseButton.getMeasuredHeight()) / 2;
        mCloseButton.layout(left, top, left + mCloseButton.getMeasuredWidth(),
                top + mCloseButton.getMeasuredHeight());
    }
}
