/*
 * Tests the VAST path. Each test gets a LocalServer that serves XML and records every ping, and
 * inline() builds a VAST 3.0 ad whose tracking, error, click, icon and companion URLs all point
 * back at it. Ads reach the SDK either as a served campaigns rule opened through openPreroll or
 * straight through VASTManager.requestVASTAd. The tests drive VastPlayer through its video
 * listeners and looper time, then check pings, view visibility and finishing. The parser and media
 * file selector are also called on their own.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrebex.customview.BMVideoView;
import com.valrebex.framework.dto.OperationResult;
import com.valrebex.handler.BusinessRules;
import com.valrebex.vast.BestMediaFileSelector;
import com.valrebex.vast.VASTManager;
import com.valrebex.vast.VASTParser;
import com.valrebex.vast.VastPlayer;
import com.valrebex.vast.VastSurvey;
import com.valrebex.vast.model.AdMediaFile;
import com.valrebex.vast.model.LinearAdDetails;
import com.valrebex.vast.model.VASTModel;
import com.valrebex.vast.model.VideoClickEvents;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.valrebex.videotracker.ValreBexResourceManager.VIDEO_PLAYER_TYPE;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class VastTest extends SdkTestCase {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each event pings its own path, "/" plus the event name, so pings tell events apart.
     */
    private String tracking(String event) {
        return "<Tracking event=\"" + event + "\">" + server.url("/" + event) + "</Tracking>";
    }

    /**
     * Times used below: skip at 5 s, a 30 s clip (quartiles at 7.5, 15 and 22.5 s), progress at 6
     * s, and the AdChoices icon shown from 2 s for 4 s. An empty survey string means no survey.
     */
    private String inline(String survey, String mediaFiles) {
        return "<VAST version=\"3.0\"><Ad><InLine><AdSystem>test</AdSystem><AdTitle>clip</AdTitle>"
                + "<Error>" + server.url("/error") + "</Error>" + survey
                + "<Impression><![CDATA[" + server.url("/impression") + "]]></Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration><TrackingEvents>"
                + tracking("creativeView") + tracking("start") + tracking("firstQuartile") + tracking("midpoint")
                + tracking("thirdQuartile") + tracking("complete") + tracking("pause") + tracking("resume")
                + tracking("mute") + tracking("unmute") + tracking("skip")
                + "<Tracking event=\"progress\" offset=\"00:00:06\">" + server.url("/progress") + "</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>http://offers.example/click</ClickThrough>"
                + "<ClickTracking>" + server.url("/clickTracking") + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + mediaFiles + "</MediaFiles>"
                + "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"left\" yPosition=\"top\""
                + " offset=\"00:00:02\" duration=\"00:00:04\"><StaticResource creativeType=\"image/png\">"
                + server.url("/icon.png") + "</StaticResource><IconClicks><IconClickThrough>http://offers.example/icon"
                + "</IconClickThrough><IconClickTracking>" + server.url("/iconClick") + "</IconClickTracking>"
                + "</IconClicks><IconViewTracking>" + server.url("/iconView") + "</IconViewTracking></Icon>"
                + "<Icon program=\"Other\" offset=\"00:00:20\" duration=\"00:00:01\"><StaticResource>"
                + server.url("/icon2.png") + "</StaticResource><IconClicks><IconClickThrough>http://offers.example/icon2"
                + "</IconClickThrough></IconClicks></Icon></Icons></Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/png\">"
                + server.url("/companion.png") + "</StaticResource></Companion></CompanionAds></Creative>"
                + "</Creatives></InLine></Ad></VAST>";
    }

    /**
     * A large mp4, an flv and a small mp4; the inline test expects the small mp4 to be played.
     */
    private static final String MEDIA_FILES =
            "<MediaFile type=\"video/mp4\" width=\"3000\" height=\"2000\">http://127.0.0.1/big.mp4</MediaFile>"
            + "<MediaFile type=\"video/x-flv\" width=\"300\" height=\"200\">http://127.0.0.1/clip.flv</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"300\" height=\"200\">http://127.0.0.1/clip.mp4</MediaFile>";

    /**
     * Gson reads this JSON into BusinessRules; WrapperLevels bounds how many wrappers may be
     * followed.
     */
    private static String rule(String vastXml, int wrapperLevels) {
        JsonObject rule = new JsonObject();
        rule.addProperty("GameCampaignGUID", "vast-test");
        rule.addProperty("preroll", true);
        rule.addProperty("IsVast", true);
        rule.addProperty("WrapperLevels", wrapperLevels);
        rule.addProperty("VastXML", vastXml);
        return rule.toString();
    }

    /**
     * Skips the campaigns request and hands the rule straight to VASTManager.
     */
    private void requestVast(String vastXml, int wrapperLevels) {
        OperationResult campaign = new OperationResult();
        campaign.setResult(new com.google.gson.Gson().fromJson(rule(vastXml, wrapperLevels), BusinessRules.class));
        new VASTManager(game, campaign).requestVASTAd();
    }

    private void waitForPing(String path) throws InterruptedException {
        waitFor("ping " + path, () -> server.got(path));
    }

    @Test
    public void inlineAd_playsTheBestMediaFile_andTracksEachStep() throws Exception {
        // The icon image is served as an empty body; the test waits for its fetch below.
        server.pages.put("/icon.png", new byte[0]);
        JsonArray rules = new JsonArray();
        rules.add(com.google.gson.JsonParser.parseString(
                rule(inline("<Survey>" + server.url("/survey") + "</Survey>", MEDIA_FILES), 1)));
        serveRules(rules.toString());
        game.openPreroll("guid-vast");
        Intent started = waitForStartedActivity(game);
        VastPlayer player = Robolectric.buildActivity(VastPlayer.class, started).setup().get();
        ViewGroup layout = player.findViewById(200);
        BMVideoView video = (BMVideoView) layout.getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("http://127.0.0.1/clip.mp4", shadowVideo.getVideoURIString());

        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        waitForPing("/impression");
        waitForPing("/creativeView");
        waitForPing("/start");
        View skip = player.findViewById(100);
        assertEquals(View.GONE, skip.getVisibility());
        // Trace from prepare at 0 s: 2.1 s shows the icon, 5.1 s the skip button, 6.1 s sends
        // progress and hides the icon, 7.4 s is still before firstQuartile, and 7.6 s sends it.
        play(2100);
        View icon = player.findViewById(300);
        assertEquals(View.VISIBLE, icon.getVisibility());
        waitForPing("/iconView");
        waitForPing("/icon.png");
        play(3000);
        assertEquals(View.VISIBLE, skip.getVisibility());
        play(1000);
        waitForPing("/progress");
        assertEquals(View.GONE, icon.getVisibility());
        play(1300);
        Thread.sleep(300);
        assertFalse("firstQuartile before 7.5 s", server.got("/firstQuartile"));
        play(200);
        waitForPing("/firstQuartile");

        // Seeks to 8 s and pauses. The 20 s of looper time while paused must not count, as resume
        // plus 7.1 s gives midpoint near 15 s and 7.5 s more gives thirdQuartile near 22.5 s. Each
        // quartile must be sent exactly once.
        video.seekTo(8000);
        video.pause();
        waitForPing("/pause");
        play(20000);
        video.start();
        waitForPing("/resume");
        play(7100);
        waitForPing("/midpoint");
        play(7500);
        waitForPing("/thirdQuartile");
        for (String quartile : new String[] {"/firstQuartile", "/midpoint", "/thirdQuartile"}) {
            assertEquals(quartile, 1, server.count(quartile));
        }
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 plus the volume broadcast gives mute; volume 5 gives unmute.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        player.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        play(10);
        waitForPing("/mute");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        play(10);
        waitForPing("/unmute");

        layout.performClick();
        assertEquals("http://offers.example/click", shadowOf(player).getNextStartedActivity().getDataString());
        waitForPing("/clickTracking");
        // A second prepare must not send the impression or creativeView again.
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        Thread.sleep(300);
        assertEquals("impression once", 1, server.count("/impression"));
        assertEquals("creativeView once", 1, server.count("/creativeView"));
        icon.performClick();
        assertEquals("http://offers.example/icon", shadowOf(player).getNextStartedActivity().getDataString());
        waitForPing("/iconClick");
        // The companion image is never fetched during playback.
        assertFalse(server.got("/companion.png"));

        shadowVideo.getOnCompletionListener().onCompletion(new MediaPlayer());
        waitForPing("/complete");
        // After completion the survey is the layout's last child. Its first child is the page
        // showing the survey URL, and the player stays open until its second child is clicked.
        VastSurvey survey = (VastSurvey) layout.getChildAt(layout.getChildCount() - 1);
        WebView surveyPage = (WebView) survey.getChildAt(0);
        assertEquals(server.url("/survey"), shadowOf(surveyPage).getLastLoadedUrl());
        assertFalse(player.isFinishing());
        survey.getChildAt(1).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void skipAndCompletionWithoutSurvey_finishThePlayer() throws Exception {
        requestVast(inline("", MEDIA_FILES), 0);
        Intent started = waitForStartedActivity(game);
        VastPlayer player = Robolectric.buildActivity(VastPlayer.class, started).setup().get();
        BMVideoView video = (BMVideoView) ((ViewGroup) player.findViewById(200)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // 5.1 s is past the 5 s skip offset, so the skip button can be clicked.
        play(5100);
        player.findViewById(100).performClick();
        waitForPing("/skip");
        assertTrue(player.isFinishing());
        // Another 30 s after the skip must not send the 6 s progress ping.
        play(30000);
        Thread.sleep(300);
        assertFalse("progress at 6 s after the skip", server.got("/progress"));

        requestVast(inline("", MEDIA_FILES), 0);
        player = Robolectric.buildActivity(VastPlayer.class, waitForStartedActivity(game)).setup().get();
        video = (BMVideoView) ((ViewGroup) player.findViewById(200)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Without a survey, completion finishes the player at once.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void wrapper_isFollowedWithinItsLevels_andPastThemTheErrorUrlsArePinged() throws Exception {
        ValreBexResourceManager.getInstance().mValreBexTrackerInf = game;
        server.pages.put("/inline.xml", inline("", MEDIA_FILES).getBytes("UTF-8"));
        String wrapper = "<VAST version=\"3.0\"><Ad><Wrapper><AdSystem>test</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + server.url("/inline.xml") + "]]></VASTAdTagURI>"
                + "<Error>" + server.url("/wrapperError") + "</Error></Wrapper></Ad></VAST>";
        // One level lets the wrapper fetch inline.xml and start VastPlayer.
        requestVast(wrapper, 1);
        Intent started = waitForStartedActivity(game);
        assertEquals(VastPlayer.class.getName(), started.getComponent().getClassName());
        assertTrue(server.got("/inline.xml"));

        // With zero levels, both the wrapper's and the inline ad's Error URLs are expected, then
        // AD_FAILED with NO_FILL, and no activity.
        requestVast(wrapper, 0);
        waitForPing("/wrapperError");
        waitForPing("/error");
        waitForUnity("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"NO_FILL\"");
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        // An ad-tag URI with a space makes the wrapper ping its own Error URL.
        requestVast(wrapper.replace("/inline.xml", "/in line.xml").replace("/wrapperError", "/badUriError"), 1);
        waitForPing("/badUriError");
    }

    @Test
    public void parser_keepsCustomClicksApartFromClickTracking_andTrackingBeforeALinear() {
        OperationResult xml = new OperationResult();
        xml.setResult("<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><NonLinearAds><TrackingEvents>"
                + tracking("creativeView") + "</TrackingEvents></NonLinearAds></Creative><Creative><Linear>"
                + "<Duration>00:00:10</Duration><VideoClicks><ClickTracking>http://127.0.0.1/ct</ClickTracking>"
                + "<CustomClick>http://127.0.0.1/cc</CustomClick></VideoClicks></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>");
        // The linear is expected at index 0 of "inline" creatives even though a NonLinearAds
        // creative with tracking comes first.
        VASTModel model = new VASTParser(game, xml, new VASTModel()).parseVast();
        VideoClickEvents clicks = ((LinearAdDetails) model.getAdCreatives().get("inline").get(0)).getVideoClickEvents();
        assertEquals(Arrays.asList("http://127.0.0.1/ct"), clicks.getAdClickTrackings());
        assertEquals(Arrays.asList("http://127.0.0.1/cc"), clicks.getAdCustomClicks());
    }

    private static AdMediaFile mediaFile(String type, String url) {
        AdMediaFile file = new AdMediaFile();
        file.setType(type);
        // A URL containing "big" gets 3000x2000, any other 300x200.
        file.setWidth(url.contains("big") ? "3000" : "300");
        file.setHeight(url.contains("big") ? "2000" : "200");
        file.setAdMediaUrl(url);
        return file;
    }

    @Test
    public void mediaFileSelector_fallsBackOnlyWithinTheAdsOwnFiles() {
        BestMediaFileSelector selector = new BestMediaFileSelector(game);
        // From a large mp4 and an flv, the large mp4 is chosen; from a single flv, null.
        assertEquals("http://127.0.0.1/big.mp4", selector.getSuitedMediaFile(new ArrayList<AdMediaFile>(Arrays.asList(
                mediaFile("video/mp4", "http://127.0.0.1/big.mp4"), mediaFile("video/x-flv", "http://127.0.0.1/clip.flv"))))
                .getAdMediaUrl());
        assertNull(selector.getSuitedMediaFile(new ArrayList<AdMediaFile>(Arrays.asList(
                mediaFile("video/x-flv", "http://127.0.0.1/other.flv")))));
    }

    @Test
    public void noCreative_orNoFittingMediaFile_failsWithNoFill() throws Exception {
        ValreBexResourceManager.getInstance().mValreBexTrackerInf = game;
        // A VAST with no Ad pings its Error URL, reports NO_FILL and starts nothing.
        requestVast("<VAST version=\"3.0\"><Error>" + server.url("/noAd") + "</Error></VAST>", 0);
        waitForPing("/noAd");
        waitForUnity("\"error_type\":\"NO_FILL\"");
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        // With only an flv media file the player still starts, but finishes during setup and pings
        // the ad's Error URL.
        requestVast(inline("", "<MediaFile type=\"video/x-flv\" width=\"300\" height=\"200\">"
                + "http://127.0.0.1/clip.flv</MediaFile>"), 0);
        VastPlayer player = Robolectric.buildActivity(VastPlayer.class, waitForStartedActivity(game)).setup().get();
        assertTrue(player.isFinishing());
        waitForPing("/error");
    }
}
