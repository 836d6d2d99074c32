/*
 * Checks social sharing in two ways. The native player's Facebook button should open the Facebook
 * sharer in a browser with the campaign's clip URL, send a tracking request and tell Unity.
 * BMSocialSharingManager is also called directly for Twitter and Google+ links, and for Facebook
 * once that app and a text/plain send activity are registered, where a chooser wrapping an
 * ACTION_SEND targeted at the app is expected.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.handler.BusinessRules;
import com.valrebex.social.BMSocialSharingManager;
import com.valrebex.social.BMSocialSharingManager.BUTTON_IDS;
import com.valrebex.social.BMSocialSharingManager.SOCIAL_PLATFORMS;
import com.valrebex.videotracker.ValreBexResourceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SharingTest extends SdkTestCase {

    @Test
    public void theFacebookButton_sharesTheVideoLinkInTheBrowser_andIsTracked() throws Exception {
        serveCampaign("native-campaign");
        game.openRewards_NonYT("guid-s");
        BMNonYoutubePlayerActivity player = Robolectric.buildActivity(BMNonYoutubePlayerActivity.class,
                waitForStartedActivity(game)).setup().get();
        // The shared link is the clip URL from the native campaign, passed as the sharer's u
        // parameter.
        player.findViewById(BUTTON_IDS.FACEBBOK_BTN_ID).performClick();
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.facebook.com/sharer.php?u=http://127.0.0.1/media/clip.mp4", browser.getDataString());
        waitForRequest("content.adtrack.example/alpha2/ads/ads_track/tracking.php?", "ID=native-video", "boomguid=guid-s");
        assertTrue(unityGot("\"result_message\":\"SUCCESSFUL_SHARED_ON_FACEBOOK\""));
    }

    @Test
    public void eachPlatform_getsItsLink_andAnInstalledFacebookAppGetsTheSendIntent() {
        BusinessRules rule = new BusinessRules();
        rule.setYoutubeLink("http://127.0.0.1/clip.mp4");
        // Set so the manager's results reach Unity and appear in the log.
        ValreBexResourceManager.getInstance().mValreBexTrackerInf = game;
        BMSocialSharingManager sharing = new BMSocialSharingManager(game, rule);
        // Each share call starts one activity on the host, read back right after the call.
        sharing.shareTextUrl(SOCIAL_PLATFORMS.TWITTER);
        assertEquals("http://twitter.com/intent/tweet?text=http://127.0.0.1/clip.mp4",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(unityGot("\"result_message\":\"SUCCESSFUL_SHARED_ON_TWITTER\""));
        sharing.shareTextUrl(SOCIAL_PLATFORMS.GOOGLE_PLUS);
        assertEquals("https://plus.google.com/share?url=http://127.0.0.1/clip.mp4",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(unityGot("\"result_message\":\"SUCCESSFUL_SHARED_ON_GOOGLEPLUS\""));

        // Both the package and a matching ACTION_SEND text/plain resolver are registered before
        // the Facebook share is tried.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
        ResolveInfo send = new ResolveInfo();
        send.activityInfo = new ActivityInfo();
        send.activityInfo.packageName = "com.facebook.katana";
        send.activityInfo.name = "com.facebook.composer.ShareActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), send);
        sharing.shareTextUrl(SOCIAL_PLATFORMS.FACEBOOK);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        // Here the sharer URL goes as EXTRA_TEXT, not as the intent's data.
        assertEquals("http://m.facebook.com/sharer.php?u=http://127.0.0.1/clip.mp4",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
