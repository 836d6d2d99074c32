/*
 * Checks the interstitial MRAID screen along the path a creative uses. A served campaign and
 * openPreroll start InterstitialActivity, which the test drives with Robolectric. The test then
 * takes the creative web view and its AndroidFunction JavaScript interface and calls the bridge
 * methods directly. Results are read from started intents, from the URLs and javascript: calls the
 * web view was asked to load, from view properties and from tracking requests. openInterstitial
 * fills the shared fields, so every test calls it before touching controller, interstitial,
 * creative, bridge or vpid.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.valrebex.activities.BMNonYoutubePlayerActivity;
import com.valrebex.activities.InterstitialActivity;
import com.valrebex.handler.BusinessRules;
import com.valrebex.mraid.BOOMMRAIDView;
import com.valrebex.mraid.MRAIDJSInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class InterstitialTest extends SdkTestCase {

    private ActivityController<InterstitialActivity> controller;
    private InterstitialActivity interstitial;
    private BOOMMRAIDView creative;
    private MRAIDJSInterface bridge;
    /**
     * Copied from the activity's mVPID once set; every request checked by waitForTracking must
     * carry it.
     */
    private String vpid;

    private void openInterstitial() throws Exception {
        serveCampaign("mraid-campaign");
        game.openPreroll("guid-i");
        // The preroll is expected to choose InterstitialActivity for this campaign.
        Intent started = waitForStartedActivity(game);
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
        interstitial = controller.get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        // The creative is added after setup, so the test polls until the content layout holds
        // exactly one child.
        waitFor("the creative in the screen", () -> layout.getChildCount() == 1);
        creative = (BOOMMRAIDView) layout.getChildAt(0);
        bridge = (MRAIDJSInterface) shadowOf(creative).getJavascriptInterface("AndroidFunction");
        waitForRequest("generatevpid.php?boomguid=guid-i");
        // The assignment inside the condition both polls the field and stores its value for later
        // checks.
        waitFor("the VPID", () -> (vpid = ReflectionHelpers.getField(interstitial, "mVPID")) != null);
    }

    private List<String> loadedUrls() {
        // Loads recorded by the web view's PageLoadingWebView shadow. The tests read index 0 as
        // the first page and the last entry as the newest call.
        return ((PageLoadingWebView) Shadow.extract(creative)).loadedUrls;
    }

    private long errorEvents() {
        // Counts only error events raised for the storepicture action, matched by the call's
        // prefix and its closing action argument.
        return loadedUrls().stream().filter(url -> url.startsWith("javascript:mraid.triggerErrorEvent(")
                && url.endsWith("','storepicture');")).count();
    }

    private void waitForTracking(String flag) throws InterruptedException {
        // Every interstitial tracking request must name the campaign, the guid and the
        // interstitial type, and carry the given flag set to Y, the current VPID and the callback.
        waitForRequest("content.adtrack.example/alpha/ads/ads_track/tracking_tag.php?", "ID=mraid-campaign",
                "boomguid=guid-i", "type=interstitial", flag + "=Y", "vpid=" + vpid,
                "callback=http://127.0.0.1/callback");
    }

    @Test
    public void interstitial_showsTheCreative_andClosesOnItsCall() throws Exception {
        int[] starts = new int[1];
        // A dynamic proxy implements ActivityLifecycleCallbacks with a single handler. It must be
        // registered before openInterstitial so the start is seen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            // Only starts of InterstitialActivity are counted and every other
                            // callback is ignored; returning null works because all these
                            // callbacks return void.
                            if (method.getName().equals("onActivityStarted") && args[0] instanceof InterstitialActivity) {
                                starts[0]++;
                            }
                            return null;
                        }));
        openInterstitial();
        // A single start shows the screen was not launched again while the creative loaded.
        assertEquals("started once", 1, starts[0]);
        assertEquals("http://offers.example/mraid/creative.html", loadedUrls().get(0));
        assertTrue(unityGot("\"result_message\":\"AD_VIEW_LOADED\""));
        // The adready tracking is expected once the creative has loaded.
        waitForRequest("tracking_tag.php?", "ID=mraid-campaign", "adready=Y");
        assertEquals("interstitial", bridge.getPlacementType());
        // isViewable follows the creative's visibility, so hiding the view flips the answer.
        assertTrue(bridge.isViewable());
        creative.setVisibility(View.INVISIBLE);
        assertFalse(bridge.isViewable());

        bridge.close();
        // The creative's own close call finishes the activity.
        assertTrue(interstitial.isFinishing());
        // The lifecycle is driven through pause and stop before the close tracking and
        // AD_VIEW_CLOSED are awaited.
        controller.pause().stop();
        waitForTracking("close");
        assertTrue(unityGot("\"result_message\":\"AD_VIEW_CLOSED\""));
    }

    @Test
    public void theCreativesNativeCalls_openTheirScreensAndAreTracked() throws Exception {
        openInterstitial();
        // The bridge receives the URL percent-encoded and opens the decoded address with a view
        // intent.
        bridge.open("http%3A%2F%2Foffers.example%2Fland");
        Intent browser = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://offers.example/land", browser.getDataString());
        waitForTracking("open");
        // sms: opens a send-to intent and tel: opens the dialer; each is tracked under its own
        // flag, sms and call.
        bridge.open("sms:5550100");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(interstitial).getNextStartedActivity().getAction());
        waitForTracking("sms");
        bridge.open("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, shadowOf(interstitial).getNextStartedActivity().getAction());
        waitForTracking("call");

        // Video URLs are decoded too and passed inside BusinessRules to the non-YouTube player,
        // which is started for a result.
        bridge.playVideo("http%3A%2F%2F127.0.0.1%2Fclip.mp4");
        IntentForResult player = shadowOf(interstitial).getNextStartedActivityForResult();
        assertEquals(BMNonYoutubePlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/clip.mp4",
                ((BusinessRules) player.intent.getSerializableExtra("BUSINESSRULES")).getYoutubeLink());
        waitForTracking("playvideo");

        // A complete event opens the calendar editor and is tracked under the calender flag,
        // spelled as the request uses it.
        bridge.createCalendarEvent("{\"description\":\"Launch\",\"location\":\"Hall\","
                + "\"start\":\"2026-12-20T10:00+0000\",\"end\":\"2026-12-20T11:00+0000\"}");
        assertEquals(Intent.ACTION_EDIT, shadowOf(interstitial).getNextStartedActivity().getAction());
        waitForTracking("calender");
        // Missing times must not throw out of the bridge; the web view instead gets a
        // triggerErrorEvent call naming createCalenderEvent.
        bridge.createCalendarEvent("{\"description\":\"Launch\"}");
        assertTrue(loadedUrls().get(loadedUrls().size() - 1).startsWith("javascript:mraid.triggerErrorEvent("));
        assertTrue(loadedUrls().get(loadedUrls().size() - 1).endsWith("','createCalenderEvent');"));
        Thread.sleep(300);
        // After the pause and play(10), the creative must still be attached to its parent.
        play(10);
        assertNotNull("the creative stays on screen", creative.getParent());
    }

    @Test
    public void storePicture_savesTheImage_andAFailedDownloadSendsTheErrorEvent() throws Exception {
        openInterstitial();
        LocalServer server = new LocalServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG is served so the download decodes as an image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.pages.put("/picture.png", png.toByteArray());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        bridge.storePicture(server.url("/picture.png"));
        // The save finishes asynchronously, so the test waits for exactly one file in the public
        // pictures folder; its name must start with the package and end in .png.
        waitFor("the saved picture", () -> pictures.list() != null && pictures.list().length == 1);
        assertTrue(pictures.list()[0].startsWith("com.valrebex") && pictures.list()[0].endsWith(".png"));
        waitForTracking("storepicture");

        // A path the server does not know answers 404, which must raise exactly one storepicture
        // error event.
        bridge.storePicture(server.url("/missing.png"));
        waitFor("the error event", () -> errorEvents() == 1);
        server.pages.put("/page.html", "<html></html>".getBytes("UTF-8"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a page that is no image decodes to null
        // HTML served with status 200 fails only at decoding, and that failure raises the second
        // error event.
        bridge.storePicture(server.url("/page.html"));
        waitFor("the error event for a page that is no image", () -> errorEvents() == 2);
        server.stop();
    }

    /**
     * Measures with exact specs and lays the view out at the origin, so sizes and child positions
     * are computed for the given pixel dimensions.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void expandOrientationResizeAndCustomClose_changeTheView() throws Exception {
        openInterstitial();
        // Expanding with a URL loads that page and stretches the creative to its parent's width.
        bridge.expand("http://offers.example/expanded.html");
        assertEquals("http://offers.example/expanded.html", loadedUrls().get(loadedUrls().size() - 1));
        View parent = (View) creative.getParent();
        layout(parent, 400, 600);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, creative.getLayoutParams().width);

        // Forced landscape with changes allowed maps to SCREEN_ORIENTATION_LANDSCAPE. Changes
        // disallowed with none locks the current orientation.
        bridge.setOrientationProperties("{\"allowOrientationChange\":true,\"forceOrientation\":\"landscape\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, interstitial.getRequestedOrientation());
        bridge.setOrientationProperties("{\"allowOrientationChange\":false,\"forceOrientation\":\"none\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, interstitial.getRequestedOrientation());
        // Leaving out forceOrientation is rejected with an error event for
        // setOrientationProperties.
        bridge.setOrientationProperties("{\"allowOrientationChange\":true}");
        assertTrue(loadedUrls().get(loadedUrls().size() - 1).endsWith("','setOrientationProperties');"));

        float density = interstitial.getResources().getDisplayMetrics().density;
        // Resize properties are in dp and scaled by display density. At density 2, width 200 and
        // height 100 become 400 and 200 pixels, and offsetY 20 becomes a translation of 40.
        bridge.setResizeProperties("{\"width\":200,\"height\":100,\"offsetX\":10,\"offsetY\":20,"
                + "\"customClosePosition\":\"bottom-left\"}");
        bridge.resize();
        layout(parent, 400, 600);
        assertEquals((int) (200 * density), creative.getLayoutParams().width);
        assertEquals((int) (100 * density), creative.getLayoutParams().height);
        assertEquals(20 * density, creative.getTranslationY(), 0.01);
        // Laying the creative out at 200 by 100 pixels puts its first child, the close control, in
        // the bottom-left corner: left 0, bottom 100.
        layout(creative, 200, 100);
        View close = creative.getChildAt(0);
        assertEquals(0, close.getLeft());
        assertEquals(100, close.getBottom());

        // useCustomClose takes the text true or false; true hides the built-in close control and
        // false shows it again.
        bridge.useCustomClose("true");
        assertEquals(View.GONE, close.getVisibility());
        bridge.useCustomClose("false");
        assertEquals(View.VISIBLE, close.getVisibility());
        // Clicking the built-in control closes the interstitial.
        close.performClick();
        assertTrue(interstitial.isFinishing());
    }
}
