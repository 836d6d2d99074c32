/*
 * Calls GameActivity as Unity does. openRewards_YT should request campaigns with Reward=Y and
 * start the YouTube player as a reward, whose setup sends AD_VIEW_LOADED with an empty message,
 * zero points and operation code and no error_type. openOfferlist should start the offer list with
 * the guid. openRewards_NonYT, called from a separate thread, should still start the non-YouTube
 * player.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMOfferlistActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;

import org.json.JSONObject;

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
        waitForUnity("\"result_message\":\"AD_VIEW_LOADED\"");
        JSONObject loaded = new JSONObject(unityMessages().get(0));
        assertEquals("", loaded.getString("message"));
        assertEquals(0, loaded.getInt("points"));
        assertEquals(0, loaded.getInt("operationcode"));
        assertFalse(loaded.has("error_type"));

        game.openOfferlist("guid-unity");
        // Read at once without waiting, so this start is expected during the call itself.
        Intent offers = shadowOf(game).getNextStartedActivity();
        assertEquals(BMOfferlistActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("guid-unity", offers.getStringExtra("guid"));

        serveCampaign("native-campaign");
        Thread unity = new Thread(() -> game.openRewards_NonYT("guid-unity"), "UnityMain");
        unity.start();
        // Joined so the call has returned before the test polls for the started activity.
        unity.join();
        Intent nonYouTube = waitForStartedActivity(game);
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), nonYouTube.getComponent().getClassName());
    }
}
