package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrebex.activities.BMYouTubePlayerViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UnityBridgeTest extends SdkTestCase {

    @Test
    public void openRewardsYT_opensTheCampaignsScreen_andUnityHearsEachEvent() throws Exception {
        game.openRewards_YT("guid-unity");
        Intent started = waitForStartedActivity(game);
        assertEquals(BMYouTubePlayerViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IS_REWARD", false));
        assertTrue(requested("/MobileWS/GetCampaigns?publisherGUID=guid-unity", "Reward=Y"));

        Robolectric.buildActivity(BMYouTubePlayerViewActivity.class, started).setup();
        waitForUnity("\"result_message\":\"AD_VIEW_LOADED\"", "\"operationcode\":0", "\"points\":0");
    }
}
