/*
 * Shows a survey page full-size in a WebView with a close icon at the top right, all built in the
 * constructor. The WebView runs JavaScript and its client loads every link in place, so navigation
 * stays inside this view. Tapping the close icon finishes the hosting Activity, so the Context
 * given must be an Activity.
 */
package com.valrebex.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrebex.framework.common.Logger;

public class VastSurvey extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = VastSurvey.class.getSimpleName();
    private Context mContext;
    private WebView mWebView;
    private String mUrl;
    private SurveyWebViewClient surveyWebViewClient;

    /**
     * Only the close icon registers this listener; the cast throws ClassCastException if the
     * Context is not an Activity.
     */
    public void onClick(View v) {
        Logger.d(TAG, "on click called");
        ((Activity) mContext).finish();
    }

    public VastSurvey(Context context, String url) {
        super(context);
        mContext = context;
        mUrl = url;
        initComp();
    }

    /**
     * The client must exist before createWebView, which installs it. The WebView is added before
     * the close icon, and RelativeLayout draws later children on top, so the icon stays visible
     * over the page.
     */
    private void initComp() {
        surveyWebViewClient = new SurveyWebViewClient();
        mWebView = createWebView();
        addView(mWebView);
        addCloseButton();
    }

    private void addCloseButton() {

        ImageView closeButtonImage = new ImageView(mContext);
        // The fixed id from BUTTON_IDS identifies the icon within this layout.
        closeButtonImage.setId(BUTTON_IDS.CLOSE_BUTTON_ID);
        closeButtonImage.setImageResource(android.R.drawable.ic_delete);
        RelativeLayout.LayoutParams lpCloseButton = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both rules pin the icon to the top-right corner, and WRAP_CONTENT keeps it at the
        // drawable's size.
        lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(closeButtonImage, lpCloseButton);
        closeButtonImage.setOnClickListener(this);

    }

    interface BUTTON_IDS {
        int CLOSE_BUTTON_ID = 101;
    }

    private WebView createWebView() {
        WebView wv = new WebView(mContext);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(params);
        wv.setScrollContainer(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setFocusableInTouchMode(false);
        // On press or release the WebView asks for focus if it lacks it; returning false leaves
        // the touch to the WebView's own handling, so scrolling and clicks still work.
        wv.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(surveyWebViewClient);
        // Loading starts here, before the view is attached to the layout.
        wv.loadUrl(mUrl);
        return wv;
    }

    private class SurveyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

}
