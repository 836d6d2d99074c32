/*
 * Covers the offer list screen from the JavaScript side. openOfferList starts BMOfferlistActivity
 * from the game, waits for its MRAID page and VPID, and keeps the page view and its
 * AndroidFunction bridge in fields. Tests then call bridge methods with rule JSON, as the page
 * would. They check the started intents, the URLs and javascript: calls loaded into the page, the
 * tracking requests and the messages reported back. openOfferList must run first in every test,
 * because submit, vpid and loadedUrls read the fields it fills.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMOfferlistActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;
import com.valrebex.activities.InterstitialActivity;
import com.valrebex.handler.BusinessRules;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDJSInterface;
import com.valrebex.util.Util;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class OfferListTest extends SdkTestCase {

    private BMOfferlistActivity offers;
    private BOOMMRAIDView page;
    private MRAIDJSInterface bridge;

    private void openOfferList() throws Exception {
        game.openOfferlist("guid-o");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BMOfferlistActivity.class.getName(), started.getComponent().getClassName());
        offers = Robolectric.buildActivity(BMOfferlistActivity.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) offers.findViewById(android.R.id.content)).getChildAt(0);
        // The page view is added after setup, so the test polls until the content layout holds it.
        waitFor("the offer page in the screen", () -> layout.getChildCount() == 1);
        page = (BOOMMRAIDView) layout.getChildAt(0);
        bridge = (MRAIDJSInterface) shadowOf(page).getJavascriptInterface("AndroidFunction");
        waitForRequest("/generatevpid.php?boomguid=guid-o");
        // Each poll also drops one activity the list may have started while loading, so later
        // getNextStartedActivity calls see only what the test triggers. The wait ends once some
        // request exists and mVPID is set.
        waitFor("the VPID", () -> {
            shadowOf(offers).getNextStartedActivity();
            return !requests().isEmpty() && vpid() != null;
        });
    }

    /**
     * Reads the private mVPID field; a reflection error becomes an AssertionError and is reported
     * as a test failure.
     */
    private String vpid() {
        try {
            java.lang.reflect.Field field = BMOfferlistActivity.class.getDeclaredField("mVPID");
            field.setAccessible(true);
            return (String) field.get(offers);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> loadedUrls() {
        return ((PageLoadingWebView) Shadow.extract(page)).loadedUrls;
    }

    /**
     * Lets rule JSON be written with single quotes. Every apostrophe becomes a double quote, so
     * values cannot contain one.
     */
    private static String rule(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Returns the activity the rule started, or null if none was started.
     */
    private Intent submit(String json) {
        bridge.submitButton(rule(json));
        return shadowOf(offers).getNextStartedActivity();
    }

    @Test
    public void offerList_loadsThePage_andAnOfferGivesItsPoints() throws Exception {
        openOfferList();
        // The page URL carries the guid as boomid and a country code, followed by version,
        // advertising id, user agent, IP address and bundle parameters.
        assertTrue(loadedUrls().get(0).startsWith("https://offers.example/alpha/offerlist/assets/"
                + "MraidOfferList_V1.0/index.html?boomid=guid-o&countrycode="));
        for (String parameter : new String[]{"&version=3.0", "&device_ifa=", "&device_ua=", "&ip_addr=", "&app_bundle=com.valrebex"}) {
            assertTrue(parameter, loadedUrls().get(0).contains(parameter));
        }
        // SMS support is announced to the page as false.
        assertTrue(loadedUrls().contains("javascript:mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, false);"));

        // Answering YES to offerlistLoaded sends the loading request flagged offerList=Y.
        bridge.offerlistLoaded("YES");
        waitForRequest("content.adtrack.example/alpha2/ads/ads_track/loading.php?", "offerList=Y", "boomguid=guid-o");

        // An Instagram offer opens its website URL, is tracked with the list's VPID and reveals
        // points equal to its value, here 7.
        Intent browser = submit("{'GameCampaignGUID':'ig-1','NonVideoCampaign_Type':'Instagram',"
                + "'NonVideoCampaign_WebSiteUrl':'http://offers.example/ig','value':7}");
        assertEquals("http://offers.example/ig", browser.getDataString());
        waitForRequest("c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?", "vpid=" + vpid(),
                "boomguid=guid-o", "ID=ig-1", "type=Instagram", "callback=", "platform=mobile", "msdk=Y");
        assertTrue(unityGot("\"result_message\":\"POINTS_REVEALED\"", "\"points\":7"));

        // Closing the list finishes the activity and reports AD_VIEW_CLOSED.
        bridge.closeOfferlist();
        assertTrue(offers.isFinishing());
        assertTrue(unityGot("\"result_message\":\"AD_VIEW_CLOSED\""));
    }

    @Test
    public void eachCampaignType_opensItsScreen() throws Exception {
        openOfferList();
        // An Mraid offer starts InterstitialActivity with the guid, VPID, creative URL and rule as
        // extras, and reveals its 3 points at once.
        Intent interstitial = submit("{'GameCampaignGUID':'mr-1','NonVideoCampaign_Type':'Mraid',"
                + "'Mraid_URL':'http://offers.example/mraid.html','value':3}");
        assertEquals(InterstitialActivity.class.getName(), interstitial.getComponent().getClassName());
        assertEquals("guid-o", interstitial.getStringExtra("guid"));
        assertEquals(vpid(), interstitial.getStringExtra("vpid"));
        assertEquals("http://offers.example/mraid.html", interstitial.getStringExtra("baseUrl"));
        assertEquals("mr-1", ((BusinessRules) interstitial.getSerializableExtra("BUSINESSRULES")).getGameCampaignGUID());
        assertTrue(unityGot("\"result_message\":\"POINTS_REVEALED\"", "\"points\":3"));

        // A rule with a YouTube id and no type starts the YouTube player for a result, with
        // request code 300, flagged as launched from the offer list.
        bridge.submitButton(rule("{'GameCampaignGUID':'yt-1','YoutubeId':'M7lc1UVf-VE','value':4}"));
        IntentForResult youTube = shadowOf(offers).getNextStartedActivityForResult();
        assertEquals(BMYouTubePlayerViewActivity.class.getName(), youTube.intent.getComponent().getClassName());
        assertEquals(300, youTube.requestCode);
        assertTrue(youTube.intent.getBooleanExtra("playerLaunchedFromOfferlist", false));

        // showSurvey with NonYoutube as the id starts the non-YouTube player under the same
        // request code.
        bridge.showSurvey(rule("{'GameCampaignGUID':'nyt-1','YoutubeId':'NonYoutube','YoutubeLink':'http://127.0.0.1/clip.mp4'}"));
        IntentForResult nonYouTube = shadowOf(offers).getNextStartedActivityForResult();
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), nonYouTube.intent.getComponent().getClassName());
        assertEquals(300, nonYouTube.requestCode);

        // Each web campaign type opens its website URL and sends tracking under its own type.
        for (String type : new String[]{"SlideShare", "Purchase", "Blog", "Website", "Signup"}) {
            Intent browser = submit("{'GameCampaignGUID':'" + type + "-1','NonVideoCampaign_Type':'" + type
                    + "','NonVideoCampaign_WebSiteUrl':'http://offers.example/" + type + "'}");
            assertEquals("http://offers.example/" + type, browser.getDataString());
            waitForRequest("tracking_tag.php?", "ID=" + type + "-1", "type=" + type, "platform=mobile");
        }

        // An Install offer opens the store link. It saves the link under package and the whole
        // rule under BUSINESSRULES in default preferences, where the install flow looks for them.
        Intent store = submit("{'GameCampaignGUID':'inst-1','NonVideoCampaign_Type':'Install',"
                + "'NonVideoCampaign_AndroidUrl':'market://details?id=com.example.game','value':9}");
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertEquals("market://details?id=com.example.game",
                PreferenceManager.getDefaultSharedPreferences(offers).getString("package", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(offers).getString("BUSINESSRULES", "")
                .contains("\"GameCampaignGUID\":\"inst-1\""));

        // A Survey type with a YouTube id also goes to the YouTube player.
        bridge.submitButton(rule("{'GameCampaignGUID':'sv-1','NonVideoCampaign_Type':'Survey','YoutubeId':'M7lc1UVf-VE'}"));
        assertEquals(BMYouTubePlayerViewActivity.class.getName(),
                shadowOf(offers).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ShadowLog.clear();
        // Submitting the same offer twice pays only once: 6 points the first time, 0 the second.
        submit("{'GameCampaignGUID':'ig-2','NonVideoCampaign_Type':'Instagram','NonVideoCampaign_WebSiteUrl':'http://x/','value':6}");
        submit("{'GameCampaignGUID':'ig-2','NonVideoCampaign_Type':'Instagram','NonVideoCampaign_WebSiteUrl':'http://x/','value':6}");
        assertTrue(unityGot("\"points\":6"));
        assertTrue(unityGot("\"points\":0"));

        // An offer already marked availed in preferences reveals 0 points and never its value of
        // 5.
        Util.saveInPrefs(offers, "ig-4", "true");
        ShadowLog.clear();
        submit("{'GameCampaignGUID':'ig-4','NonVideoCampaign_Type':'Instagram','NonVideoCampaign_WebSiteUrl':'http://x/','value':5}");
        assertTrue(unityGot("\"result_message\":\"POINTS_REVEALED\"", "\"points\":0"));
        assertFalse(unityGot("\"points\":5"));
    }

    @Test
    public void noNetworkOrNoRule_failsTheOffer() throws Exception {
        openOfferList();
        // Text that is not JSON fails the offer with INTERNAL_ERROR.
        bridge.submitButton("not json");
        assertTrue(unityGot("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"INTERNAL_ERROR\""));
        ConnectivityManager connectivity = (ConnectivityManager) offers.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both Wi-Fi and mobile network info removed, a parsable rule fails with
        // NETWORK_ERROR.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        bridge.submitButton(rule("{'GameCampaignGUID':'ig-3','NonVideoCampaign_Type':'Instagram'}"));
        assertTrue(unityGot("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"NETWORK_ERROR\""));
    }

    @Test
    public void surveysDemographicsBrandliftAndHelp_areTracked() throws Exception {
        openOfferList();
        // A survey answer is tracked with its text. With no Survey object in the rule, qid and
        // nextid are sent as 0.
        bridge.showSurvey(rule("{'GameCampaignGUID':'q-1','OptionId':'opt-1','Option':'Very good'}"));
        waitForRequest("tracking_mulsurvey.php?", "answer=Very good", "qid=0", "nextid=0", "boomguid=guid-o");
        // surveyPoints followed by terminalEnd tracks the survey and reveals its 25 points exactly
        // once.
        bridge.surveyPoints("25", "4", "q-1");
        bridge.terminalEnd("done");
        waitForRequest("tracking_tag.php?", "ID=q-1", "type=Survey");
        assertEquals(1, unityMessages().stream().filter(m -> m.contains("POINTS_REVEALED")).count());
        assertTrue(unityGot("\"result_message\":\"POINTS_REVEALED\"", "\"points\":25"));

        // The value is matched in decoded form, while the raw request must carry it form-encoded
        // as 18+%26+over: the space becomes a plus and the ampersand becomes %26, so it cannot
        // split the query.
        bridge.demographicssumbit("age", "18 & over");
        waitForRequest("boomsurvey/track_survey.php?", "val=18 & over", "pram=age", "boomguid=guid-o");
        assertTrue(requests().stream().anyMatch(request -> request.contains("val=18+%26+over&")));
        // The brand lift id is set first. The answer then produces a Loading request and a request
        // with the answer, both under pram=brand.
        bridge.brandliftvideocampaignid("bl-1");
        bridge.brandliftsubmit("Yes");
        waitForRequest("boomsurvey/track_survey.php?", "ID=bl-1", "val=Loading", "pram=brand");
        waitForRequest("boomsurvey/track_survey.php?", "ID=bl-1", "val=Yes", "pram=brand");

        // The help and terms links each open in a view intent.
        bridge.needhelp("http://offers.example/help");
        assertEquals("http://offers.example/help", shadowOf(offers).getNextStartedActivity().getDataString());
        bridge.fetchUrl("http://offers.example/terms");
        assertEquals("http://offers.example/terms", shadowOf(offers).getNextStartedActivity().getDataString());
        bridge.CloseSurveyPopupPage();
        // closeme finishes the list and reports AD_VIEW_CLOSED.
        bridge.closeme();
        assertTrue(offers.isFinishing());
        assertTrue(unityGot("\"result_message\":\"AD_VIEW_CLOSED\""));
    }

    /**
     * Takes the pending for-result start and builds the player from its intent. It then either
     * ends playback through onCompletion or finishes early, and hands the player's result code and
     * intent back to the offer list as the activity result.
     */
    private BMNonYoutubePlayerActivity playToEnd(boolean toEnd) {
        IntentForResult request = shadowOf(offers).getNextStartedActivityForResult();
        BMNonYoutubePlayerActivity player = Robolectric.buildActivity(BMNonYoutubePlayerActivity.class, request.intent)
                .setup().get();
        if (toEnd) {
            player.onCompletion(null);
        } else {
            player.finish();
        }
        shadowOf(offers).receiveResult(request.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        return player;
    }

    @Test
    public void playVideoAndThePlayersResult_leadToBrandliftSurveyOrThanks() throws Exception {
        openOfferList();
        // The encoded clip URL reaches the player decoded, inside the BusinessRules extra.
        bridge.playVideo("http%3A%2F%2F127.0.0.1%2Fclip.mp4");
        IntentForResult clip = shadowOf(offers).getNextStartedActivityForResult();
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), clip.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/clip.mp4",
                ((BusinessRules) clip.intent.getSerializableExtra("BUSINESSRULES")).getYoutubeLink());

        serveCampaign("native-campaign");
        // A non-YouTube video with brand lift data, played to the end, makes the list check for a
        // survey and load nextBrandlift for the campaign.
        bridge.submitButton(rule("{'GameCampaignGUID':'native-campaign','YoutubeId':'NonYoutube',"
                + "'YoutubeLink':'http://127.0.0.1/clip.mp4','BrandLiftId':3,'BrandLiftQuestion':'Seen it?',"
                + "'BrandLiftAnswers':['Yes','No']}"));
        playToEnd(true);
        waitForRequest("c.adsurvey.example/alpha2/ads/boomsurvey/check_survey.php?ID=native-campaign");
        waitFor("nextBrandlift", () -> loadedUrls().contains("javascript:nextBrandlift('native-campaign')"));

        // A rule with an OptionId loads nextSurvey for that option right away; once playback ends,
        // showbrandliftex follows for the same option.
        bridge.submitButton(rule("{'GameCampaignGUID':'sv-2','YoutubeId':'NonYoutube','YoutubeLink':'http://127.0.0.1/clip.mp4',"
                + "'OptionId':'opt-2','Option':'Yes','Survey':{'QuestionId':5},'BrandLiftId':2,'BrandLiftQuestion':'Seen it?',"
                + "'BrandLiftAnswers':['Yes']}"));
        assertTrue(loadedUrls().contains("javascript:nextSurvey('opt-2')"));
        // One pending for-result start is dropped here, so playToEnd works on the one after it.
        shadowOf(offers).getNextStartedActivityForResult();
        playToEnd(true);
        waitFor("showbrandliftex", () -> loadedUrls().contains("javascript:showbrandliftex('opt-2')"));

        bridge.submitButton(rule("{'GameCampaignGUID':'sv-3','YoutubeId':'NonYoutube','YoutubeLink':'http://127.0.0.1/clip.mp4',"
                + "'OptionId':'opt-3','Option':'No','Survey':{'QuestionId':6},'BrandLiftId':2,'BrandLiftQuestion':'Seen it?',"
                + "'BrandLiftAnswers':['Yes']}"));
        shadowOf(offers).getNextStartedActivityForResult();
        // Finishing the player before the end still yields RESULT_OK, and the list answers with
        // thankyou().
        BMNonYoutubePlayerActivity player = playToEnd(false);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        waitFor("thankyou", () -> loadedUrls().contains("javascript:thankyou()"));
    }
}
