/*
 * Runs ValreBexResourceManager.showVideoAds end to end under Robolectric, with SdkTestCase helpers
 * serving canned campaign answers. Each test feeds one kind of answer or failure. It then asserts
 * which activity started and with which extras, or which AD_FAILED message unityGot or
 * waitForUnity sees. The campaign server is redirected through the system property that
 * Constants.getCampaignUrl reads on each call.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;
import com.valrebex.activities.InterstitialActivity;
import com.valrebex.framework.common.Constants;
import com.valrebex.handler.BusinessRules;
import com.valrebex.vast.VastPlayer;
import com.valrebex.videotracker.ValreBexResourceManager;
import com.valrebex.videotracker.ValreBexResourceManager.VIDEO_PLAYER_TYPE;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CampaignsTest extends SdkTestCase {

    /**
     * Starts an ad for guid-c on the test activity and returns the Intent of the screen that it
     * opened.
     */
    private Intent show(VIDEO_PLAYER_TYPE type) throws InterruptedException {
        ValreBexResourceManager.getInstance().showVideoAds("guid-c", game, type);
        return waitForStartedActivity(game);
    }

    @Test
    public void preroll_postsTheAdRequest_andOpensTheYouTubePlayerWithoutReward() throws Exception {
        serveCampaign("yt-campaign");
        Intent started = show(VIDEO_PLAYER_TYPE.PREROLL);
        assertEquals(BMYouTubePlayerViewActivity.class.getName(), started.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, not only when it is true;
        // the assertTrue checks below use a default of false the same way.
        assertFalse(started.getBooleanExtra("IS_REWARD", true));
        BusinessRules rule = (BusinessRules) started.getSerializableExtra("BUSINESSRULES");
        assertEquals("M7lc1UVf-VE", rule.getYoutubeId());
        // The rule carries the publisher guid that was passed to showVideoAds.
        assertEquals("guid-c", rule.getmBoomguid());
        // The preroll request must carry the guid, a countrycode key, version 3.0, Preroll=Y and a
        // JsonParamList with app, device, user and site objects.
        assertTrue(requested("/MobileWS/GetCampaigns?", "publisherGUID=guid-c", "countrycode=", "version=3.0",
                "Preroll=Y", "JsonParamList={\"app\":{", "\"device\":{", "\"user\":{", "\"site\":{"));
    }

    @Test
    public void rewards_getsWithRewardY_andEachRuleOpensItsScreen() throws Exception {
        serveCampaign("yt-campaign");
        Intent started = show(VIDEO_PLAYER_TYPE.REWARDS);
        assertEquals(BMYouTubePlayerViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IS_REWARD", false));
        // For rewards, Preroll is sent empty and Reward=Y follows it.
        assertTrue(requested("/MobileWS/GetCampaigns?publisherGUID=guid-c", "&Preroll=&Reward=Y"));

        // A native campaign opens the URL-based player for both call types, with IS_REWARD
        // following the call type.
        serveCampaign("native-campaign");
        started = show(VIDEO_PLAYER_TYPE.REWARDS);
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IS_REWARD", false));
        started = show(VIDEO_PLAYER_TYPE.PREROLL);
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("IS_REWARD", true));

        // A VAST campaign opens VastPlayer with a vast_model extra, and an MRAID campaign opens
        // InterstitialActivity with the creative URL as baseUrl.
        serveCampaign("vast-campaign");
        started = show(VIDEO_PLAYER_TYPE.PREROLL);
        assertEquals(VastPlayer.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("vast_model"));

        serveCampaign("mraid-campaign");
        started = show(VIDEO_PLAYER_TYPE.PREROLL);
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://offers.example/mraid/creative.html", started.getStringExtra("baseUrl"));
    }

    @Test
    public void noNetwork_failsWithNetworkError() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi and no mobile network info the device looks offline, so the SDK must fail
        // before sending anything.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ValreBexResourceManager.getInstance().showVideoAds("guid-offline", game, VIDEO_PLAYER_TYPE.PREROLL);
        assertTrue(unityGot("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"NETWORK_ERROR\"", "\"operationcode\":2"));
        // The pause gives any request time to show up before the check that none was made for this
        // guid.
        Thread.sleep(300);
        assertFalse(requested("guid-offline"));
    }

    @Test
    public void anAnswerThatIsNoListOfRules_orNoServer_failsWithInternalError() throws Exception {
        // An empty JSON list is an answer with no rules, and it must end in INTERNAL_ERROR.
        serveRules("[]");
        ValreBexResourceManager.getInstance().showVideoAds("guid-c", game, VIDEO_PLAYER_TYPE.REWARDS);
        waitForUnity("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"INTERNAL_ERROR\"");

        // Clearing the captured log starts this phase with no entries from the previous one.
        ShadowLog.clear();
        // The next request goes to this other path, because the URL is read from the property on
        // each call.
        System.setProperty(Constants.CAMPAIGN_URL_PROPERTY, "http://127.0.0.1/MobileWS/Other?");
        ValreBexResourceManager.getInstance().showVideoAds("guid-c", game, VIDEO_PLAYER_TYPE.PREROLL);
        waitForUnity("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"INTERNAL_ERROR\"");
        assertTrue(requested("/MobileWS/Other?"));
        // No player is started when the answer cannot be used.
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        ShadowLog.clear();
        int closedPort;
        // Port 0 lets the system choose a free port; closing the socket at the end of the try
        // leaves that port unbound, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(Constants.CAMPAIGN_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/MobileWS/GetCampaigns?");
        ValreBexResourceManager.getInstance().showVideoAds("guid-c", game, VIDEO_PLAYER_TYPE.PREROLL);
        // A failed connection is reported as INTERNAL_ERROR, since the network check itself
        // passed.
        waitForUnity("\"result_message\":\"AD_FAILED\"", "\"error_type\":\"INTERNAL_ERROR\"");
    }
}
