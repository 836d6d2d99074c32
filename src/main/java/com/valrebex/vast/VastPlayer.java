/*
 * Plays one linear VAST video ad full screen and reports its tracking events. onCreate reads a
 * VASTModel from the launching intent, takes the first inline linear creative, builds the layout
 * in code, picks a media file and sets it on the video view. The first onPrepared starts timed
 * quartile, progress-offset, skip and icon messages on a main-thread Handler and sends the
 * impression and creativeView events. Video callbacks, clicks, handler messages and volume
 * broadcasts feed track_vast_event, which looks up the creative's URLs for that event and sends
 * each one through its own SDKAnalyticsHandler task. Flags such as isPrepared, isPaused,
 * isFirstTimePlayed and quartilesSent carry state between these callbacks, and finish clears
 * pending messages and the volume receiver.
 */
package com.valrebex.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valrebex.activities.BaseActivity;
import com.valrebex.customview.BMVideoView;
import com.valrebex.framework.common.Logger;
import com.valrebex.framework.dto.ERROR_TYPE;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.framework.dto.OperationResult.OPERATIONAL_RESULT_MESSAGES;
import com.valrebex.handler.SDKAnalyticsHandler;
import com.valrebex.util.UiUtils;
import com.valrebex.vast.model.AdMediaFile;
import com.valrebex.vast.model.Icon;
import com.valrebex.vast.model.LinearAdDetails;
import com.valrebex.vast.model.VASTModel;
import com.valrebex.videotracker.ValreBexResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible for playing vast video
 */

public class VastPlayer extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, BMVideoView.PlayPauseListener {


    /**
     * View ids set by hand; onClick tells the skip image, the layout and the industry icon apart
     * by these values, so they must stay distinct.
     */
    interface BUTTON_IDS {
        int SKIP_IMAGE_ID = 100;
        int VAST_PLAYER_LAYOUT_ID = 200;
        int INDUSTRY_ICON_ID = 300;
    }
    /**
     * Codes for mHandler's what field; each timed event is one delayed message, and pause or
     * finish cancel messages by these codes.
     */
    interface HANDLER_MESSAGE_TYPE{
        int PROGRESS = 10;
        int SKIP_ICON_VISIBILITY = 20;
        int SHOW_INDUSTRY_ICON = 40;
        int HIDE_INDUSTRY_ICON = 50;
        int PROGRESS_OFFSET = 60;
    }

    private static final String TAG = VastPlayer.class.getSimpleName();
    private BMVideoView mVideoPlayer;
    private ProgressBar progressBar;
    private ImageView skipImage;
    private ImageView industryIconImage;
    /**
     * Set on the first onPlay; onCompletion uses it to choose between the survey and finishing,
     * and it limits the start event to one send.
     */
    private boolean isFirstTimePlayed;
    /**
     * Starts at -1 so the pre-increment in getData reads the creative at index 0.
     */
    private int currentLinearAddIndex = -1;
    private RelativeLayout layout;
    private VASTModel vastModel;
    private LinearAdDetails linearAdDetails;
    private List<Object> wrapperDetailList;
    /**
     * Whole seconds from the creative's duration, set on the first prepare; percentage offsets in
     * getSeconds are computed from this value, so it must be set before them.
     */
    private int videoDuration;
    /**
     * Skip offset in seconds; the skip image is shown only when it lies strictly between 0 and
     * videoDuration.
     */
    private int skippableOffsetTime;
    private boolean isPaused;
    /**
     * Guards the one-time setup in onPrepared.
     */
    private boolean isPrepared;
    private OperationResult mOperationResult;
    private ValreBexResourceManager mValreBexResourceManager;
    private VastErrorHandler vastErrorHandler;
    private VolumeKeyReceiver volumeKeyReceiver;
    private boolean isMuted;
    /**
     * Offset times in seconds, in the same order as the creative's offset events; the position of
     * a fired value in this list selects which progress URL is sent.
     */
    List<Integer> offSetEventSeconds;
    /**
     * The offset, in seconds, of the progress message being handled; handleMessage sets it just
     * before track_vast_event reads it.
     */
    private int currentProgressDuration;
    
    /**
     * Order matters: getData runs first so initUI can check the skip offset and
     * setVideoViewProperty can pick a media file. init then creates the video view that regListner
     * and initUI use, and it requests the no-title feature, which Android accepts only before
     * setContentView in initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getData();
        init();
        regListner();
        initUI();
        setVideoViewProperty();
        regVolumeReceiver();

    }

    private void getData() {

        vastModel = (VASTModel) getIntent().getExtras().getSerializable("vast_model");
        HashMap<String, List<Object>> adCreatives = vastModel.getAdCreatives();

        for (String key : adCreatives.keySet()) {

            if (key.equals("inline")) {

                // Only the first inline creative is played; the pre-increment from -1 reads index
                // 0.
                linearAdDetails = (LinearAdDetails) adCreatives.get("inline").get(++currentLinearAddIndex);
            } else if (key.equals("wrapper")) {

                wrapperDetailList = adCreatives.get("wrapper");
            }
        }

    }

    private void regVolumeReceiver() {

        // Not when finish already ran, for example for an ad without a fitting media file
        if (isFinishing()) {
            return;
        }
        volumeKeyReceiver = new VolumeKeyReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // The receiver does not read this broadcast's extras; on each one it queries the music
        // stream level itself.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");

        registerReceiver(volumeKeyReceiver, intentFilter);
    }

    private void unRegisterReceiver() {

        // Set to null after unregistering, so a second call, or a call when registration was
        // skipped, does nothing.
        if (volumeKeyReceiver != null) {
            unregisterReceiver(volumeKeyReceiver);
            volumeKeyReceiver = null;
        }
    }

    private void regListner() {

        mVideoPlayer.setOnCompletionListener(this);
        mVideoPlayer.setOnPreparedListener(this);
        mVideoPlayer.setPlayPauseListener(this);

    }

    private void initUI() {

        // The whole view tree is built in code: a full-size RelativeLayout holding the video view,
        // the centered spinner and, when the creative has a skip offset, a hidden skip image at
        // the top right.
        layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.ALIGN_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_TOP);
        lp.addRule(RelativeLayout.ALIGN_LEFT);
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        layout.setLayoutParams(lp);
        layout.setId(BUTTON_IDS.VAST_PLAYER_LAYOUT_ID);
        setContentView(layout);

        mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
        // The same full-size params are reused for the video view so it fills the layout.
        layout.addView(mVideoPlayer, lp);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        // The spinner stays until onPrepared removes it.
        showProgress(true);

        // The image is created whenever skip offset text exists, but it becomes visible only
        // through the SKIP_ICON_VISIBILITY message, which needs an offset shorter than the video.
        if (isSkippableOffSetEnabled()) {


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.ALIGN_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            skipImage = new ImageView(this);
            skipImage.setImageDrawable(UiUtils.decodeImage(this,
                    "iVBORw0KGgoAAAANSUhEUgAAADAAAABLCAYAAAA25wSFAAAFmUlEQVRoQ+2Wf4gUZRjHn2d25t0f5x8Xlgp10AkRIYUgIgThZZlBQQVhFvafqNzO3Lm3zt6aENM/ezt7t5znzd2hURAUmf2TgomRGYIRYpEVQYUQkaF3Bwrd3c7uzvu+8Sw3sol3zTEuosz7z8I7z/PM+/1+nveZRbjLF97l54dIwJ0mGBGICIR0IGqhkAaGTo8IhLYwZIGIQEgDQ6dHBEJbGLJARCCkgaHTIwKhLQxZICIQ0sDQ6RGB0BaGLBARCGlg6PSIQGgLQxaICIQ0MHR6RCC0hSEL3PsEyuVyRyqV2gwAK4QQM5zz8z09PeebjRsbG1svpWznnP/R29v7+03PnpZSqrQ3PT19bvny5e2IuAYAqrqun6X98fHxjUII5ucpiiIBYMbzvEs9PT1Ti0FalIDjOO8g4lue5zUOQCsWiwEingaAl9Pp9AztjY6OnkXEpwDggK7rGT/WcZwCAOyTUlJO49n4+PhuzvkEIv6t6/qDFOs4zlUyaD4O/F9E5Ih4eHJyUrcsS9xKyIICJiYmNrmue7per5Mbx6SUPyHiagDYFovFYvF4fELX9W4qOjQ0dEYI0cUYK+/Zs2fvvKhuzrlTq9VQSvluLpfbhYhyZGRkZ7VaPYSIl03TfGg+/4oQYiUA/Ez7Ukqi8RgArNI0DVRVTRuGMb4kAQcPHiy6rtsvpTzR39//op9cKpUOAECvpml/ZTKZjlsJcBznJc75p9VqVZNSHu3s7Hxj69atnGIXE4CIO0zTfI/iLMtKpVKpcwCwVtO0LzKZzJYlCSiXy/s45wVFUa4nk8m9U1NTn1iWNTMwMHCfoigrNE2b6evru+wL4Jx3xePxMmPsmOd5JyuVShsifj43N/eKZVk1/+XDw8M76/X6IQC4nMvlbhDgnK9MJBK7ent7D/uxQ0NDE5zz3aqqns9msxuWJMC2bSpObdPOGAPGmCuE+A4A6FDv53K5K00varSQpmnHNU17cnZ29n5EBCHE2nw+f7H5xUTAdd1DiqLcaKFSqUS1VmqatiuTyRyWUuLo6Oj6er1+jHO+Skp5pL+///UlCaDggYGBdYg4hogN9YqiUD+Cpmn/SCm3G4ZxvJkAXXDOG53SWMlk8mvDMDZR7zcTqNVqjTvgEyABUkoi4KqqWgcAxjmPVyoVSqurqtqVzWa/WbIAP8G27UcR8TkA2CylpF5kiUTi+rVr1zqoregSUwvNx/9A9xoAPiRByWRyRzqdbvQ1LWqhhQTcdMA5ALioKMrbpml+eavD096CU8hxnJ0A8LAQ4rPmuV8oFDbEYrFvadQtW7bsWV3XT5MAz/O6EPFXz/M27t+//6pt2ycB4HnG2LTneWtM05xcTMD8FOp2XfcDABCWZbkLHbp5f0EBIyMjF4QQ61RVPWIYxo3+Gx4eXl2r1S5REcbYM5lM5iufgKIog6Zp5uhZsVh8HBG/BwC1ra3tI13Xt/8fAcZY4w4EObgfs6AA27Z7aOrNt8FRKeUpAGgXQuyuVCqPSCknXdfttCxrzidA34G+vr7Gd4BWqVRyhBBpTdMkY+wFwzBOLtRCRCAej98+AZZlqYlE4mNEfJVE0OWltqnX6zRdZgHgtXw+f4IOOjg46E+h/wgoFAoPxGKx3+hvRjKZvMQ5Jypv0oeMppB/iW3bbkyh20qADkbjrFgsbkFEurg0zqqI+AsAHMnn83/6TheLxW1Syg7G2IVsNnumuQUoX0r5BO2lUqmTtVpN8TyPas7k8/kJ2rdtu1sI0aaq6inTNH+8LS20lCJ3Mvbe/zt9J90N8u6IQBCXWhkTEWilu0FqRwSCuNTKmIhAK90NUjsiEMSlVsZEBFrpbpDaEYEgLrUyJiLQSneD1I4IBHGplTERgVa6G6R2RCCIS62MiQi00t0gtSMCQVxqZcxdT+BfKFmdaqqF6VUAAAAASUVORK5CYII="));
            skipImage.setId(BUTTON_IDS.SKIP_IMAGE_ID);

            RelativeLayout.LayoutParams lpSkipButton = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpSkipButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Margins are in pixels, here 10 above the image.
            lpSkipButton.setMargins(0, 10, 0, 0);
            layout.addView(skipImage, lpSkipButton);

            skipImage.setOnClickListener(this);
            // Kept hidden until the skip offset has passed.
            skipImage.setVisibility(View.GONE);

        }

    }

    /**
     * Adds the icon view at the top left, hidden; the show and hide messages set up by
     * showIndustryIcon change its visibility, and LoadImage fills its bitmap.
     */
    private void addIndustryIcon(final Icon icon) {

            industryIconImage = new ImageView(this);
            industryIconImage.setId(BUTTON_IDS.INDUSTRY_ICON_ID);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            layout.addView(industryIconImage, layoutParams);
            industryIconImage.setOnClickListener(this);
            industryIconImage.setVisibility(View.GONE);

            // This listener replaces the one set to the activity just above, so a click opens the
            // icon's click-through and sends its click-tracking URL instead of reaching onClick.
            industryIconImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    Logger.d(TAG,"icont tracking clicked");
                    
                    launchBrowser(icon.getClickThrough());
                    sendAnalyticsToServer(getIconTrackingURL(icon),SDKAnalyticsHandler.TRACKING_TYPE.VAST_ICON_CLICKTRACK);
                }
            });

    }
    /**
     * True for any non-empty skip offset text, without checking its value; checkSkippableOffset
     * does the range test once the duration is known.
     */
    private boolean isSkippableOffSetEnabled() {

        if (linearAdDetails != null && !TextUtils.isEmpty(linearAdDetails.getSkipOffset())) return true;
        return false;
    }

    /**
     * Schedules the quartile messages not sent yet, relative to the current playback position, so
     * a 30 s video fires at 7.5 s, 15 s and 22.5 s. A duration of 0 fires all three at once.
     */
    private void startQuartileEvent(int duration) {

        // Position is in milliseconds while duration is in seconds, hence the factor 1000. After a
        // pause at 10 s in a 30 s video with one quartile sent, the loop starts at the midpoint:
        // 15000 - 10000 gives 5000 ms and 22500 - 10000 gives 12500 ms. A quartile already behind
        // the position is clamped to 0 and fires at once.
        long position = mVideoPlayer.getCurrentPosition();
        for (int i = quartilesSent; i < QUARTILES.length; i++) {
            long time = Math.max(0, (long) (duration * QUARTILES[i] * 1000) - position);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_TYPE.PROGRESS, QUARTILES[i]), time);
        }

    }

    /**
     * Fractions of the duration; the handler compares the message object against these same
     * values, so changing one means changing the matching branch there.
     */
    private static final Double[] QUARTILES = {0.25d, 0.5d, 0.75d};
    /**
     * Counts quartile messages handled so far; since they fire in order, it is also the index of
     * the next quartile to schedule.
     */
    private int quartilesSent;

    MediaController mediacontroller;

    /**
     * The controller is anchored to the video view; disbleSeekBar later reaches into it for its
     * seek bar, so it must exist before the first prepare.
     */
    private void setVideoViewProperty() {

        mediacontroller = new MediaController(this,false);
        mediacontroller.setAnchorView(mVideoPlayer);
        mVideoPlayer.setMediaController(mediacontroller);
        // getMediaAdvURL may call finish and return null; setVideoURL then sets no source.
        setVideoURL(getMediaAdvURL());

    }

    private String getMediaAdvURL() {

        String adMediaURL = null;
        if (linearAdDetails != null) {
            // The selector picks one media file from the creative's list. With no match the ad
            // fails as a no-fill: the VAST error is sent, the host gets AD_FAILED, and the
            // activity finishes and returns null. Without a linear creative, null is returned and
            // the activity does not finish.
            final BestMediaFileSelector bestMediaFileSelector = new BestMediaFileSelector(this);
            final AdMediaFile adMediaFile = bestMediaFileSelector.getSuitedMediaFile(linearAdDetails.getAdMediaFiles());

            if (adMediaFile != null) {

                adMediaURL = adMediaFile.getAdMediaUrl();

                Logger.d(TAG, "best suited media file url is " + adMediaURL);

            } else {
                
                vastErrorHandler.sendVastError(vastModel.getAdError());
                
                mOperationResult.setErrorInfo(ERROR_TYPE.NO_FILL);
                sendAnalyticsToDeveloper(OPERATIONAL_RESULT_MESSAGES.AD_FAILED);
                finish();

            }
        }

        return adMediaURL;

    }

    private void init() {

        // Full screen without a title bar; these window calls must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Volume keys then change the music stream, the one VolumeKeyReceiver checks for mute.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        offSetEventSeconds = new ArrayList<Integer>();

        // Created here so later steps in onCreate can attach listeners to it and add it to the
        // layout.
        mVideoPlayer = new BMVideoView(this);
        mOperationResult  = new OperationResult();
        // Both come from getInstance and are shared beyond this activity.
        mValreBexResourceManager = ValreBexResourceManager.getInstance();
        vastErrorHandler = VastErrorHandler.getInstance();
    }

    private void showProgress(boolean isToShow) {

        // New params are built on every call; showing adds the spinner centered, hiding removes
        // it.
        RelativeLayout.LayoutParams lpProgressButton = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpProgressButton.addRule(RelativeLayout.CENTER_IN_PARENT);

        if (isToShow)
            layout.addView(progressBar, lpProgressButton);
        else
            layout.removeView(progressBar);
    }

    private void track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE trackingType) {

        // Maps the tracking type to a list of URLs and sends each one; types without a case leave
        // the list null and send nothing. Most lists come from the creative's tracking events
        // under the VAST event name, and a name missing from the map yields an empty list.
        List<String> trackingURL = null;
        OPERATIONAL_RESULT_MESSAGES result_messages = null;

        switch (trackingType) {
            case VAST_CREATIVE_VIEW:
                trackingURL = getTrackingURL("creativeView");

                break;
            case VAST_IMPRESSION:
                trackingURL = getImpressionURLs();
                break;
            case VAST_VIDEO_START:
                trackingURL = getTrackingURL("start");
                break;
            case VAST_WATCH_T25:
                Logger.d(TAG,"25 % completed");
                trackingURL = getTrackingURL("firstQuartile");
                break;
            case VAST_WATCH_T50:
                Logger.d(TAG,"50 % completed");
                trackingURL = getTrackingURL("midpoint");
                break;
            case VAST_WATCH_T75:
                Logger.d(TAG,"75 % completed");
                trackingURL = getTrackingURL("thirdQuartile");
                break;
            case VAST_VIDEO_COMPLETE:
                trackingURL = getTrackingURL("complete");
                break;
            case VAST_MUTE:
                trackingURL = getTrackingURL("mute");
                break;
            case VAST_UNMUTE:
                trackingURL = getTrackingURL("unmute");
                break;
            case VAST_PAUSE:
                trackingURL = getTrackingURL("pause");
                break;
            case VAST_RESUME:
                trackingURL = getTrackingURL("resume");
                break;
            case VAST_SKIP:
                trackingURL = getTrackingURL("skip");
                break;
            case VAST_PROGRESS_OFFSET:
                trackingURL = getTrackingURL("progress");
                // The progress entry holds one URL per offset, in the creative's order; the fired
                // offset is looked up in offSetEventSeconds and its index picks the URL. With
                // duplicate offsets, indexOf returns the first match for both. The list from
                // getTrackingURL is a fresh copy, so clearing it leaves the model alone.
                List<String> progressEvent = new ArrayList<String>();
                progressEvent.add(trackingURL.get(offSetEventSeconds.indexOf(currentProgressDuration)));
                trackingURL.clear();
                trackingURL = progressEvent;
                break;
            case VAST_PLAYER_CLICK:
                // A click on the video opens the click-through page first, then sends the
                // click-tracking URLs.
                if(linearAdDetails!= null && linearAdDetails.getVideoClickEvents() != null) {
                    launchBrowser(linearAdDetails.getVideoClickEvents().getAdClickThroughUrl());
                    trackingURL = linearAdDetails.getVideoClickEvents().getAdClickTrackings();
                }
                break;
            case VAST_ICON_VIEW_TRACKING:
                // Icon view tracking is a single URL, wrapped in a list to fit the common send
                // path.
                trackingURL = new ArrayList<String>();
                trackingURL.add(getIconViewTracking());
                break;
        }

        if (trackingURL != null) sendAnalyticsToServer(trackingURL,trackingType);

        if (result_messages != null) sendAnalyticsToDeveloper(result_messages);
    }

    private void sendAnalyticsToDeveloper(OPERATIONAL_RESULT_MESSAGES messages_type) {
        // Writes the message into the shared OperationResult, which may already carry error info,
        // then hands it to the resource manager as a video-track event.
        mOperationResult.setResultMessages(messages_type);
        mValreBexResourceManager.triggerVideoTrackEvent(mOperationResult);
    }

    private void launchBrowser(String url){

        // Null or empty URLs are ignored, so a creative without a click-through opens nothing.
        if(!TextUtils.isEmpty(url)){

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case BUTTON_IDS.SKIP_IMAGE_ID:
                Logger.d(TAG,"skip button clicked");
                // The skip event is queued as its own task before finish clears the handler.
                track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_SKIP);
                finish();
                break;
            // The layout gets this listener only after the first prepare, so taps before then are
            // not tracked.
            case BUTTON_IDS.VAST_PLAYER_LAYOUT_ID:
                Logger.d(TAG,"vast player layout click");
                track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_PLAYER_CLICK);
                break;
            case BUTTON_IDS.INDUSTRY_ICON_ID:
             Logger.d(TAG,"industry icon clicked");
             break;

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        Logger.d(TAG, " on video completion method called");

        // The complete event is sent either way; after playback has started the survey follows,
        // otherwise the activity finishes.
        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_VIDEO_COMPLETE);
        if (isFirstTimePlayed) {
            showSurvery();
        } else {
            finish();
        }

    }

    private void showSurvery() {

        // The survey view is added on top of the layout and keeps the activity open; without a
        // survey URL the ad ends here.
        final String surveryURL = vastModel.getAdSurvey();
        if (!TextUtils.isEmpty(surveryURL)) {
            VastSurvey vastSurvey = new VastSurvey(this, surveryURL);
            layout.addView(vastSurvey);

        } else {

            finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        // Runs on every prepare: the spinner is removed and playback starts. Only the first
        // prepare reads the duration and skip offset in seconds, schedules offset, quartile, skip
        // and icon messages from this moment, locks the seek bar and sends the impression and
        // creativeView events.
        Logger.d(TAG, " on prepared method called");

        showProgress(false);
        mVideoPlayer.start();

        // The video prepares again when the screen comes back, for example from the click-through
        // browser; the ad's own steps below run only for the first prepare.
        if (isPrepared) {
            return;
        }
        isPrepared = true;

        // Duration must be read before the skip offset, because a percentage skip offset is
        // computed from it; with a 30 s video, "10%" gives 3 s.
        videoDuration = getSeconds(linearAdDetails.getDuration());
        skippableOffsetTime = getSeconds(linearAdDetails.getSkipOffset());
        checkSkippableOffset();
        fireProgressEvent();

        startQuartileEvent(videoDuration);

        // The posted task runs on the main looper after this method returns, so the skip timer and
        // the icon are set up after the other first-prepare steps.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                setSkipIconVisibilityTime();
                showIndustryIcon();
            }
        });

        // The timers scheduled above are fixed delays, not tied to the playback position, and user
        // seeking is blocked so the two do not drift apart.
        disbleSeekBar();

        // The impression is sent before creativeView, both once per ad.
        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_IMPRESSION);
        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_CREATIVE_VIEW);

        regPlayerClickListner();

    }

    private void fireProgressEvent() {

        // Converts each offset event time to seconds and posts one PROGRESS_OFFSET message per
        // offset, delayed from the prepare moment; "00:00:10" is posted for 10000 ms. Nothing is
        // scheduled when the list is null or empty.
        if(linearAdDetails.getOffsetEvent() == null || linearAdDetails.getOffsetEvent().size() <=0) return;

        List<String> offSetEventList = linearAdDetails.getOffsetEvent();

        for(String offsetTime:offSetEventList){

            offSetEventSeconds.add(getSeconds(offsetTime));
        }

        for(int duration: offSetEventSeconds){

            mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_TYPE.PROGRESS_OFFSET,duration), duration*1000);
        }


    }

    private void showIndustryIcon() {

        // Only the first icon is used: it is added hidden, shown after its offset, hidden again
        // after offset plus duration, and its image is downloaded in the meantime. An offset of 5
        // s and a duration of 10 s show it at 5000 ms and hide it at 15000 ms.
        if (linearAdDetails != null && linearAdDetails.getIcons() != null && linearAdDetails.getIcons().size() >0) {

            final Icon icon = linearAdDetails.getIcons().get(0);
            addIndustryIcon(icon);
            
        int iconVisibleTime = getSeconds(linearAdDetails.getIcons().get(0).getOffset());
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_TYPE.SHOW_INDUSTRY_ICON), iconVisibleTime * 1000);
        LoadImage loadImage = new LoadImage();
        loadImage.execute(linearAdDetails.getIcons().get(0).getStaticResource());
        int iconHideTime = getSeconds(linearAdDetails.getIcons().get(0).getDuration());
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_TYPE.HIDE_INDUSTRY_ICON), (iconVisibleTime + iconHideTime) * 1000);

        }

    }

    private void regPlayerClickListner() {

        // Layout clicks reach onClick under VAST_PLAYER_CLICK.
        layout.setOnClickListener(this);
    }

    private void setSkipIconVisibilityTime() {
        
        // With a 5 s skip offset in a 30 s video, the skip image appears 5000 ms after the first
        // prepare; an offset of 0, or one equal to or above the duration, posts nothing.
        if (checkSkippableOffset()) {
            long time = skippableOffsetTime;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_MESSAGE_TYPE.SKIP_ICON_VISIBILITY), time * 1000);
        }
    }

    private boolean checkSkippableOffset() {
        if(skippableOffsetTime > 0 && skippableOffsetTime < videoDuration ) return true;
        else return false;
    }

    private void disbleSeekBar() {

        // Looks up the platform controller's seek bar by its framework identifier, since
        // MediaController has no public accessor for it.
        int seekBarId = getResources().getIdentifier("mediacontroller_progress", "id", "android");

         SeekBar seekbar = ((SeekBar) mediacontroller.findViewById(seekBarId));
         seekbar.setProgress(0);
         seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         
         @Override
         public void onStopTrackingTouch(SeekBar seekBar) { 
         }
         
         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            // The first touch disables the bar, so the user cannot drag it.
            seekBar.setEnabled(false);
            seekBar.setFocusableInTouchMode(false);
            seekBar.setFocusable(false);
         }
         
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.d(TAG, "current startQuartileEvent of seek bar is " + progress);
            seekBar.setProgress(progress);
         }
         });

    }

    @Override
    public void onPlay() {

        // Called by the video view when playback starts or resumes. A resume after onVideoPause
        // sends the resume event and reschedules the remaining quartiles from the current
        // position; only the first play sends start.
        Logger.d(TAG, " on play method called");

        if (isPaused) {
            track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_RESUME);
            startQuartileEvent(videoDuration);
            isPaused = false;
            Logger.d(TAG, "on resume method called");
        }

        if (!isFirstTimePlayed) {
            track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_VIDEO_START);
            isFirstTimePlayed = true;
        }
    }

    @Override
    public void onVideoPause() {

        Logger.d(TAG, " on video pause method called");
        isPaused = true;
        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_PAUSE);

        // Only the quartile messages are dropped on pause; onPlay schedules the rest again on
        // resume. Skip, icon and progress-offset messages keep their original timers.
        if (mHandler != null) mHandler.removeMessages(HANDLER_MESSAGE_TYPE.PROGRESS);
    }

    /**
     * Downloads the icon image from its URL on a background thread and sets it on the icon view on
     * the main thread; after an IOException the bitmap stays null and the icon shows no image.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap>{

        private Bitmap bitmap;

        @Override
        protected Bitmap doInBackground(String... strings) {

            try {
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(strings[0]).getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap!=null) industryIconImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it delivers on that
     * thread's looper, the main thread; every timed ad event goes through it.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_MESSAGE_TYPE.PROGRESS:

                    // The object is a Double taken from QUARTILES, so the exact comparisons below
                    // match.
                    double progressTrack = (Double) msg.obj;
                    // Counted for each handled quartile so a later reschedule in
                    // startQuartileEvent starts after it.
                    quartilesSent++;

                    if (progressTrack == 0.25){
                        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_WATCH_T25);

                    }else if (progressTrack == 0.5){

                        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_WATCH_T50);

                    }else if (progressTrack == 0.75){

                        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_WATCH_T75);


                    }

                    break;

                case HANDLER_MESSAGE_TYPE.SKIP_ICON_VISIBILITY:

                    if(skipImage != null ) skipImage.setVisibility(View.VISIBLE);

                    break;

                case HANDLER_MESSAGE_TYPE.SHOW_INDUSTRY_ICON:

                    // The icon view exists only when the creative has an icon; view tracking is
                    // sent each time this message fires.
                    if (industryIconImage != null) {
                        industryIconImage.setVisibility(View.VISIBLE);
                        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_ICON_VIEW_TRACKING);
                    }

                    break;

                case HANDLER_MESSAGE_TYPE.HIDE_INDUSTRY_ICON:

                    if (industryIconImage != null) industryIconImage.setVisibility(View.GONE);

                    break;

                case HANDLER_MESSAGE_TYPE.PROGRESS_OFFSET:

                    // The offset travels in the message and is parked in the field because
                    // track_vast_event reads it from there.
                    currentProgressDuration = (Integer) msg.obj;
                    track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_PROGRESS_OFFSET);
                    break;
            }


        }
    };

    private void setVideoURL(String videoUrl) {

        // A null or empty URL leaves the player without a source; otherwise surrounding spaces are
        // trimmed before parsing.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoUrl = videoUrl.trim();
            Uri videoURI = Uri.parse(videoUrl);
            mVideoPlayer.setVideoURI(videoURI);
        }
    }

    // Converts an HH:MM:SS(.mmm) time, or a percentage of the video duration, into seconds
    private int getSeconds(final String seconds){

        // Colon parts are combined in base 60: "01:02:03" gives 1, then 62, then 3723. Digits
        // after a dot are parsed and divided by 1000 with integer division. A percentage uses
        // videoDuration, so "25%" of 30 s gives 750 / 100 = 7. Null or empty text gives 0.
        int totalSeconds = 0;
        if(!TextUtils.isEmpty(seconds)) {

            String seconds_value = seconds.trim();

            if (!seconds_value.contains("%")) {
                String[] time = seconds_value.split(":");

                for (int i = 0; i < time.length; i++) {
                    int seconds_micro = 0;
                    totalSeconds = totalSeconds * 60 + Integer.parseInt(time[i].split("\\.")[0]);
                    if (time[i].contains(".")) {
                        String[] seconds_array = time[i].split("\\.");
                        seconds_micro = Integer.parseInt(seconds_array[1]) / 1000;
                        totalSeconds += seconds_micro;
                    }

                }

            } else {

                String[] time = seconds_value.split("%");
                if (!TextUtils.isEmpty(time[0])) {
                    totalSeconds = (videoDuration * Integer.parseInt(time[0])) / 100;
                }

            }
        }

        Log.d(TAG,"total time of video is "+totalSeconds);
        return totalSeconds;
    }

    private List<String> getImpressionURLs(){

        // A copy of the model's impression URLs, or null when there is no model, in which case
        // track_vast_event sends nothing.
        List<String> urlList = null;

        if(vastModel != null){
            urlList = new ArrayList<String>();
            urlList.addAll(vastModel.getAdImpressionUrl());
        }

        return urlList;
    }

    private String getIconTrackingURL(Icon icon) {
        return icon.getClickTracking();
    }

    private String getIconViewTracking(){

        return linearAdDetails.getIcons().get(0).getViewTracking();

    }

    private List<String> getTrackingURL(String tracking_type){

        // Returns a new list, empty when the map is null or lacks the key, so callers may change
        // it and sending it then makes no request.
        List<String> list = new ArrayList<String>();

        HashMap<String,List<String>> urlMap = linearAdDetails.getAdTrackingEvents();

        if(urlMap!= null && urlMap.containsKey(tracking_type)){
            list.addAll(urlMap.get(tracking_type));
        }

        return list;
    }

    private void sendAnalyticsToServer(List<String> tracking_url, SDKAnalyticsHandler.TRACKING_TYPE tracking_type){

        // One request per URL.
        for(String url:tracking_url){
            Log.d(TAG,tracking_type.toString()+" url value for tracking is "+url.trim());
            analyticsHelper(url,tracking_type);
        }
        
    }

    private void sendAnalyticsToServer(String tracking_url, SDKAnalyticsHandler.TRACKING_TYPE tracking_type){
            analyticsHelper(tracking_url, tracking_type);
    }

    private void analyticsHelper(String url, SDKAnalyticsHandler.TRACKING_TYPE tracking_type){

        // Each URL gets its own SDKAnalyticsHandler task; from Honeycomb on, execute runs tasks
        // one at a time, so the thread pool executor lets the requests run in parallel.
        SDKAnalyticsHandler analyticsHandler = new SDKAnalyticsHandler(null, tracking_type);
        analyticsHandler.setUrl(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            analyticsHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            analyticsHandler.execute();
        }
    }

    public class VolumeKeyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the music stream, the one set as the volume control stream in init.
            AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int currentMediaVolumeLevel = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            Logger.d(TAG, "current volume index is " + currentMediaVolumeLevel);
            
            // Only transitions are reported: level 0 sends mute once while not muted, and any
            // later nonzero level sends unmute once. isMuted starts false, so a nonzero change
            // before any mute sends nothing.
            switch (currentMediaVolumeLevel){

                case 0:
                    if(!isMuted) {
                        isMuted = true;
                        Log.d(TAG,"volume muted");
                        track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_MUTE);
                    } 
                    break;
                
                default: if(isMuted){
                    isMuted = false;
                    Log.d(TAG,"volume unmuted");
                    track_vast_event(SDKAnalyticsHandler.TRACKING_TYPE.VAST_UNMUTE);
                       }
                    break;          
            }
        }
    }

    /**
     * Removes all pending timer messages after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeHandlerMsg();
    }

    /**
     * Every exit path goes through finish, so pending timer messages and the volume receiver
     * are released in one place.
     */
    @Override
    public void finish() {
        removeHandlerMsg();
        unRegisterReceiver();
        super.finish();
    }

    private void removeHandlerMsg() {
        // A null token removes every pending message and callback of this handler, including the
        // quartile, skip, icon and progress-offset timers.
        if(mHandler!= null) mHandler.removeCallbacksAndMessages(null);
    }
}
