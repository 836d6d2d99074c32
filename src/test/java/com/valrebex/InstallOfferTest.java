/*
 * Drives the install-offer flow end to end. An Install rule submitted through the offer list's
 * JavaScript bridge opens the store and is remembered in default preferences. A later
 * package-added broadcast for that package then produces a VPID request, an Install tracking
 * request and the points. The second test checks that a package with no saved store link, or with
 * a link but no saved rule, makes no VPID request.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valrebex.activities.BMOfferlistActivity;
import com.valrebex.handler.PackageListener;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDJSInterface;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InstallOfferTest extends SdkTestCase {

    /**
     * Sends the broadcast explicitly to PackageListener and idles the main looper, so onReceive
     * has run before the method returns.
     */
    private void packageAdded(String packageName) {
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .setClass(game, PackageListener.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installOfTheSavedPackage_isTrackedWithAVpid_andGivesThePoints() throws Exception {
        game.openOfferlist("guid-n");
        BMOfferlistActivity offers = Robolectric.buildActivity(BMOfferlistActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) offers.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the offer page", () -> layout.getChildCount() == 1);
        MRAIDJSInterface bridge = (MRAIDJSInterface) shadowOf((BOOMMRAIDView) layout.getChildAt(0))
                .getJavascriptInterface("AndroidFunction");
        bridge.submitButton("{\"GameCampaignGUID\":\"inst-1\",\"NonVideoCampaign_Type\":\"Install\",\"value\":9,"
                + "\"NonVideoCampaign_AndroidUrl\":\"market://details?id=com.example.game\"}");
        // Submitting the rule opens the store link; the Install tracking checked below must come
        // from the broadcast, not from this submit.
        assertEquals("market://details?id=com.example.game", shadowOf(offers).getNextStartedActivity().getDataString());

        // An unrelated package is broadcast first and must be ignored.
        packageAdded("com.example.other");
        Thread.sleep(300);
        packageAdded("com.example.game");
        // Two VPID requests are expected: one made when the offer list opened, and one for the
        // matching install.
        waitForCount(2, "content.adtrack.example/alpha/ads_game/generatevpid.php?boomguid=guid-n");
        waitForRequest("c.adsurvey.example/alpha/ads/ads_track/tracking_tag.php?vpid=", "boomguid=guid-n", "fre=0",
                "ID=inst-1", "type=Install", "callback=", "platform=mobile", "msdk=Y", "ASIdentifierManagerID=");
        waitForUnity("\"result_message\":\"POINTS_REVEALED\"", "\"points\":9");
        // Only one Install tracking request is sent, so neither the submit nor the unrelated
        // package was tracked.
        assertEquals(1, count("tracking_tag.php?", "type=Install"));
    }

    @Test
    public void aPackageThatWasNotSaved_orHasNoRule_sendsNothing() throws Exception {
        packageAdded("com.example.unsaved");
        Thread.sleep(300);
        packageAdded("com.example.unsaved");
        // A store link is saved directly with no rule beside it, so the package matches but there
        // is no rule to act on.
        PreferenceManager.getDefaultSharedPreferences(game).edit()
                .putString("package", "market://details?id=com.example.norule").commit();
        packageAdded("com.example.norule");
        Thread.sleep(300);
        // The pause gives any request the broadcasts might start time to appear before its absence
        // is asserted.
        assertFalse(requested("generatevpid.php"));
    }
}
