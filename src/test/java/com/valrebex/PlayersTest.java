/*
 * Runs both reward video players end to end. A campaign is served through the local AdServer and
 * the host GameActivity starts a player. The test then drives playback by seeking, firing the
 * video listeners and letting main-looper time pass. Each step is checked through the tracking,
 * quartile and rules requests the server records, the Unity messages in the log and the activity's
 * result. Request counts cover the whole test, so waitForCount(3, ...) means a third matching
 * request has arrived since the test began.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.youtube.player.YouTubePlayerView;
import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.BMYouTubePlayerViewActivity;
import com.valrebex.customview.BMVideoView;
import com.valrebex.handler.BusinessRules;
import com.valrebex.social.BMSocialSharingManager.BUTTON_IDS;
import com.valrebex.videotracker.ValreBexResourceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class PlayersTest extends SdkTestCase {

    /**
     * General tracking requests; in these tests the count grows with prepare or first play, pause,
     * annotation clicks and share clicks.
     */
    private static final String TRACKING = "content.adtrack.example/alpha2/ads/ads_track/tracking.php?";
    /**
     * Quartile pings: with a 20000 ms clip, seeks to 5000, 10000 and 15000 ms are expected to give
     * one, two and three of them.
     */
    private static final String QUARTILES = "content.adtrack.example/alpha2/ads/ads_track/track_tm.php?";
    /**
     * Rules requests: in the native test one is expected after the midpoint and a second on
     * completion.
     */
    private static final String RULES = "content.adtrack.example/alpha2/ads/ads_track/tracking_rules.php?";

    /**
     * Set only by openPlayer, so pause and resume through it work only after that call.
     */
    private ActivityController<? extends Activity> controller;

    /**
     * Always opens through openRewards_NonYT with guid "guid-p", so the class passed must be the
     * one that call starts, or the class-name assert fails.
     */
    private <T extends Activity> T openPlayer(Class<T> player, String campaign) throws Exception {
        serveCampaign(campaign);
        game.openRewards_NonYT("guid-p");
        Intent started = waitForStartedActivity(game);
        assertEquals(player.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(player, started).setup();
        T activity = player.cast(controller.get());
        // Playback is driven only after the vpid request has reached the server, so the player's
        // own requests can carry it.
        waitForRequest("generatevpid.php?", "boomguid=guid-p");
        // Lets work outside the main looper finish in real time, then runs 10 ms of looper time
        // before the test starts driving the video.
        Thread.sleep(200);
        play(10);
        return activity;
    }

    /**
     * The duration is set before onPrepared, so the player sees a 20 s clip: 25%, 50% and 75% fall
     * at the 5, 10 and 15 s seeks below.
     */
    @Test
    public void nativePlayer_playsTheRulesVideo_tracksIt_andRewardsTheEnd() throws Exception {
        BMNonYoutubePlayerActivity player = openPlayer(BMNonYoutubePlayerActivity.class, "native-campaign");
        ViewGroup layout = player.findViewById(BUTTON_IDS.NONYTLAYOUTID);
        BMVideoView video = (BMVideoView) layout.getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("http://127.0.0.1/media/clip.mp4", shadowVideo.getVideoURIString());
        View close = player.findViewById(BUTTON_IDS.CLOSE_BTN_ID);

        shadowVideo.setDuration(20000);
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        // "ASIdentifierManagerID=" and "callback=" only need to appear, so an empty value still
        // matches.
        waitForCount(1, TRACKING, "ID=native-video", "vpid=", "boomguid=guid-p", "platform=mobile", "msdk=Y",
                "ASIdentifierManagerID=", "callback=");
        // Close stays hidden at the start; after the 5 s seek and 600 ms of looper time it is
        // expected to be visible.
        assertEquals(View.GONE, close.getVisibility());
        video.seekTo(5000);
        play(600);
        waitForCount(1, QUARTILES, "ID=native-video", "boomguid=guid-p");
        assertEquals(View.VISIBLE, close.getVisibility());
        video.seekTo(10000);
        play(600);
        waitForCount(2, QUARTILES, "ID=native-video", "boomguid=guid-p");
        waitForCount(1, RULES, "ID=native-video", "boomguid=guid-p");
        video.seekTo(15000);
        play(600);
        waitForCount(3, QUARTILES, "ID=native-video", "boomguid=guid-p");
        // Pausing the activity sends the second tracking request; after resume the video must be
        // playing again.
        controller.pause();
        waitForCount(2, TRACKING, "ID=native-video", "boomguid=guid-p");
        controller.resume();
        assertTrue(video.isPlaying());

        // Completion sends the second rules request and a POINTS_REVEALED message worth 15 points
        // to Unity, and the player finishes.
        shadowVideo.getOnCompletionListener().onCompletion(new MediaPlayer());
        waitForCount(2, RULES, "ID=native-video", "boomguid=guid-p");
        assertTrue(unityGot("\"result_message\":\"POINTS_REVEALED\"", "\"points\":15"));
        assertTrue(player.isFinishing());
        // The default false means the extra must be present and true for this to pass.
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("demographic", false));
    }

    @Test
    public void youTubePlayer_closedEarly_skipsWithoutReward_andItsButtonsWork() throws Exception {
        serveCampaign("yt-campaign");
        game.openRewards_YT("guid-p");
        Intent started = waitForStartedActivity(game);
        BMYouTubePlayerViewActivity player = Robolectric.buildActivity(BMYouTubePlayerViewActivity.class, started)
                .setup().get();
        YouTubePlayerView view = player.findViewById(BUTTON_IDS.YOUTUBEVIEW);
        // Through this player handle the test reads the cued video id and drives playing, paused
        // and ended states.
        YouTubePlayerView.StandInPlayer youTube = view.getStandInPlayer();
        assertEquals("M7lc1UVf-VE", youTube.getVideoId());
        waitForRequest("generatevpid.php?", "ID=yt-video", "boomguid=guid-p");

        youTube.drivePlaying(0, 20000);
        waitForCount(1, TRACKING, "ID=yt-video", "boomguid=guid-p");
        Button annotation = player.findViewById(BUTTON_IDS.ANNOTATION_BTN_ID);
        assertEquals("Visit", annotation.getText().toString());
        assertEquals(View.GONE, annotation.getVisibility());
        // drivePlaying is called with 3000 and then 9000 as first argument; after 600 ms of looper
        // time each, the annotation is expected visible and then hidden again.
        youTube.drivePlaying(3000, 20000);
        play(600);
        assertEquals(View.VISIBLE, annotation.getVisibility());
        // Each click opens its link and adds one tracking request: the annotation gives the
        // second, Twitter the third, and a pause the fourth.
        annotation.performClick();
        assertEquals("http://offers.example/annotation", shadowOf(player).getNextStartedActivity().getDataString());
        waitForCount(2, TRACKING, "ID=yt-video", "boomguid=guid-p");
        player.findViewById(BUTTON_IDS.TWITTER_BTN_ID).performClick();
        assertEquals("http://twitter.com/intent/tweet?text=https://www.youtube.com/watch?v=M7lc1UVf-VE",
                shadowOf(player).getNextStartedActivity().getDataString());
        waitForCount(3, TRACKING, "ID=yt-video", "boomguid=guid-p");
        youTube.drivePaused();
        waitForCount(4, TRACKING, "ID=yt-video", "boomguid=guid-p");
        youTube.drivePlaying(9000, 20000);
        play(600);
        assertEquals(View.GONE, annotation.getVisibility());

        player.findViewById(BUTTON_IDS.CLOSE_BTN_ID).performClick();
        assertTrue(player.isFinishing());
        waitForCount(1, RULES, "ID=yt-video", "boomguid=guid-p");
        // The default true means the extra must be present and false, so an early close is
        // reported as no reward.
        assertFalse(shadowOf(player).getResultIntent().getBooleanExtra("demographic", true));
        assertFalse(unityGot("POINTS_REVEALED"));
    }

    @Test
    public void theEnd_rewardsOnlyARewardNotYetGiven_andTheCloseButtonWaitsForSkipTime() throws Exception {
        // The host is set as tracker by hand, as these players are built straight from an intent,
        // not through a campaign request.
        ValreBexResourceManager.getInstance().mValreBexTrackerInf = game;
        BusinessRules rule = new BusinessRules();
        rule.setYoutubeId("M7lc1UVf-VE");
        rule.setValue(4);
        rule.setSocialSharing(false);
        // Two cases: not a reward, and a reward already given. In both, the end finishes the
        // player as demographic, yet no POINTS_REVEALED reaches Unity.
        for (boolean[] extras : new boolean[][]{{false, false}, {true, true}}) {
            Intent intent = new Intent(game, BMYouTubePlayerViewActivity.class).putExtra("BUSINESSRULES", rule)
                    .putExtra("IS_REWARD", extras[0]).putExtra("isRewardAlreadyGiven", extras[1]);
            BMYouTubePlayerViewActivity player = Robolectric.buildActivity(BMYouTubePlayerViewActivity.class, intent)
                    .setup().get();
            // With social sharing off, no Facebook button is created.
            assertEquals(null, player.findViewById(BUTTON_IDS.FACEBBOK_BTN_ID));
            YouTubePlayerView.StandInPlayer youTube =
                    ((YouTubePlayerView) player.findViewById(BUTTON_IDS.YOUTUBEVIEW)).getStandInPlayer();
            youTube.drivePlaying(15000, 20000);
            play(600);
            // Even at 15000 of 20000 ms the close button is expected to stay hidden for this rule.
            assertEquals(View.GONE, player.findViewById(BUTTON_IDS.CLOSE_BTN_ID).getVisibility());
            youTube.driveEnded();
            assertTrue(player.isFinishing());
            assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("demographic", false));
        }
        assertFalse(unityGot("POINTS_REVEALED"));
    }
}
