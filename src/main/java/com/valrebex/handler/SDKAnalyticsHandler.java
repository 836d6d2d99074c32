/*
 * Holds the endpoint prefix for each ad-tracking event and issues GET requests that report one
 * such event. Each instance is bound to a single TRACKING_TYPE at construction. The caller sets
 * the request URL with setUrl before the response arrives, because parseResponse reads that stored
 * URL. parseResponse copies the raw response text and the bound event type into the inherited
 * result object. It then sets an operational code of 200 for VPID-generation URLs and 100 for
 * every other URL.
 */
package com.valrebex.handler;

import com.valrebex.framework.basehandler.HandlerInf;
import com.valrebex.framework.basehandler.RequestBaseHandler;
import com.valrebex.framework.basehandler.SSLBaseHandler;

import java.util.HashMap;

public class SDKAnalyticsHandler extends SSLBaseHandler {
    /**
     * Only some of these constants have an entry in TRACKING_URLS; for the rest, such as
     * THREE_SEC, LIKE_DISLIKE, GET_OFFER and every VAST_ constant, getUrl returns null because
     * HashMap.get finds no key.
     */
    public static enum TRACKING_TYPE {
        IMPRESSION,
        FIRST_PLAY,
        VALID_VIEW,
        WATCH_T25,
        WATCH_T50,
        WATHC_T100,
        WATHCH_T75,
        CALLBACK_FIRETIME_END,
        FACEBOOK,
        TWITTER,
        EMAIL,
        EMBED,
        GOOGLE_PLUS,
        SPONSOR_CLICK,
        ANNOTATION_CLICK,
        LIKE_DISLIKE,
        INSTALL,
        SURVEY,
        PURCHASE,
        SIGNUP,
        SLIDE_SHARE,
        BLOG,
        SKIP_VIEW,
        WEBSITE,
        INSTAGRAM,
        GENERATE_VPID,
        VIDEO_PAUSE,
        SURVEY_ANALYTICS,
        BRANDLIFT_TRACKING,
        BRANDLIFT_CHECKING,
        GET_OFFER,
        DEMOGRAPHIC_ANALYTICS,
        BRANDLIFT_LOADING,
        MRAID_BANNER_REQUEST,
        FCAP_FINISH,
        THREE_SEC, FIFTEEN_SEC,
        INTERSTITIAL_CLOSE,
        INTERSTITIAL_CALENDER,
        INTERSTITIAL_OPEN,
        INTERSTITIAL_PLAYVIDEO,
        INTERSTITIAL_STOREPICTURE,
        INTERSTITIAL_ADREADY,
        INTERSTITIAL_CLICKTHROUGH,
        INTERSTITIAL_CALL,
        INTERSTITIAL_SMS,
        PLAYER_LINK,
        VAST_CREATIVE_VIEW,
        VAST_IMPRESSION,
        VAST_VIDEO_START,
        VAST_WATCH_T25,
        VAST_WATCH_T50,
        VAST_WATCH_T75,
        VAST_VIDEO_COMPLETE,
        VAST_MUTE,
        VAST_UNMUTE,
        VAST_PAUSE,
        VAST_REWIND,
        VAST_RESUME,
        VAST_FULLSCREEN,
        VAST_EXIT_FULLSCREEN,
        VAST_EXPAND,
        VAST_COLLAPSE,
        VAST_ACCEPT_INVITATION_LINEAR,
        VAST_CLOSE_LINEAR,
        VAST_SKIP,
        VAST_PROGRESS_OFFSET,
        VAST_PLAYER_CLICK,
        VAST_COMPLETE,
        VAST_ICON_CLICKTRACK,
        VAST_ICON_VIEW_TRACKING,
        VAST_ICON_CLICK_THROUGH

    }

    /**
     * Fixed when the handler is built, and copied into the result on every parseResponse call.
     */
    private final TRACKING_TYPE trackingType;
    /**
     * Maps an event to an endpoint prefix that ends in '?', so a caller can append a query string
     * directly; many events share one prefix, so the prefix alone does not identify the event.
     */
    public final static HashMap<TRACKING_TYPE, String> TRACKING_URLS = new HashMap<TRACKING_TYPE, String>();

    static {
        TRACKING_URLS.put(TRACKING_TYPE.FIRST_PLAY, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.VALID_VIEW, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.PLAYER_LINK, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.FACEBOOK, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.TWITTER, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.EMAIL, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.GOOGLE_PLUS, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.ANNOTATION_CLICK, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        TRACKING_URLS.put(TRACKING_TYPE.EMBED, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        // The 25, 50 and 75 percent watch events share an endpoint that differs from the
        // first-play one, while the 100 percent event uses the rules endpoint.
        TRACKING_URLS.put(TRACKING_TYPE.WATCH_T25, "https://content.adtrack.example/alpha2/ads/ads_track/track_tm.php?");
        TRACKING_URLS.put(TRACKING_TYPE.WATCH_T50, "https://content.adtrack.example/alpha2/ads/ads_track/track_tm.php?");
        TRACKING_URLS.put(TRACKING_TYPE.WATHCH_T75, "https://content.adtrack.example/alpha2/ads/ads_track/track_tm.php?");
        TRACKING_URLS.put(TRACKING_TYPE.VIDEO_PAUSE, "https://content.adtrack.example/alpha2/ads/ads_track/tracking.php?");
        // The string here must stay identical to the literal that parseResponse searches for, or
        // VPID responses fall back to operational code 100.
        TRACKING_URLS.put(TRACKING_TYPE.GENERATE_VPID, "http://content.adtrack.example/alpha/ads_game/generatevpid.php?");
        TRACKING_URLS.put(TRACKING_TYPE.WATHC_T100, "https://content.adtrack.example/alpha2/ads/ads_track/tracking_rules.php?");
        TRACKING_URLS.put(TRACKING_TYPE.CALLBACK_FIRETIME_END, "https://content.adtrack.example/alpha2/ads/ads_track/tracking_rules.php?");
        TRACKING_URLS.put(TRACKING_TYPE.IMPRESSION, "https://content.adtrack.example/alpha2/ads/ads_track/loading.php?");

        // From here on, several events go to a second host and to survey- or interstitial-specific
        // endpoints, some over http and some over https.
        TRACKING_URLS.put(TRACKING_TYPE.INSTAGRAM, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.SIGNUP, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.PURCHASE, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.SLIDE_SHARE, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.BLOG, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.SURVEY, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INSTALL, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.WEBSITE, "https://c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.SURVEY_ANALYTICS, "http://content.adtrack.example/alpha2/ads/ads_track/tracking_mulsurvey.php?");
        TRACKING_URLS.put(TRACKING_TYPE.BRANDLIFT_TRACKING, "https://content.adtrack.example/alpha2/ads/boomsurvey/track_survey.php?");
        TRACKING_URLS.put(TRACKING_TYPE.DEMOGRAPHIC_ANALYTICS, "http://content.adtrack.example/alpha2/ads/boomsurvey/track_survey.php?");
        TRACKING_URLS.put(TRACKING_TYPE.BRANDLIFT_LOADING, "https://content.adtrack.example/alpha2/ads/boomsurvey/track_survey.php?");
        TRACKING_URLS.put(TRACKING_TYPE.FCAP_FINISH, "http://content.adtrack.example/alpha/ads/ads_track/tracking_game.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_CLOSE, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_CALENDER, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_OPEN, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_PLAYVIDEO, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_STOREPICTURE, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_ADREADY, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_CLICKTHROUGH, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_CALL, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.INTERSTITIAL_SMS, "http://content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?");
        TRACKING_URLS.put(TRACKING_TYPE.SKIP_VIEW, "https://content.adtrack.example/alpha2/ads/ads_track/tracking_rules.php?");
        TRACKING_URLS.put(TRACKING_TYPE.BRANDLIFT_CHECKING, "https://c.adsurvey.example/alpha2/ads/boomsurvey/check_survey.php?");
    }


    /**
     * Every request from this handler uses GET, whatever the event type.
     */
    public SDKAnalyticsHandler(HandlerInf handlerInf, TRACKING_TYPE trackingType) {
        super(handlerInf, RequestBaseHandler.HTTP_METHOD.GET);
        this.trackingType = trackingType;
    }

    /**
     * Last URL given to setUrl; parseResponse dereferences it, so setUrl must be called before a
     * response is parsed.
     */
    private String mUrl;

    @Override
    public void setUrl(String url) {
        // The base handler is given the URL first so it keeps its own copy, and this class keeps a
        // second copy for the endpoint check in parseResponse.
        super.setUrl(url);
        mUrl = url;
    }

    @Override
    protected void parseResponse(String response) {
        mOperationResult.setResult(response);
        mOperationResult.setMessage(response);
        mOperationResult.setTrackingType(trackingType);
        // VPID generation responses get their own operational code
        if (mUrl.contains("http://content.adtrack.example/alpha/ads_game/generatevpid.php?")) {
            mOperationResult.setOperationalCode(200);
        } else
            mOperationResult.setOperationalCode(100);
    }

    /**
     * Looks up the argument, not this instance's own trackingType, so one handler can report the
     * prefix for any event; it returns null for an unmapped type.
     */
    public String getUrl(TRACKING_TYPE trackingType) {
        return TRACKING_URLS.get(trackingType);
    }


}
