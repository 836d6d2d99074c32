/*
 * Base for the SDK tests, run under Robolectric. Before each test it starts the local AdServer and
 * notes how many requests it already holds, so later counts cover only this test. It also drops
 * any campaigns file left by an earlier test, points the SDK at the local campaigns URL, zeroes a
 * static callback index and builds GameActivity. Helpers serve campaign rules through a temp file
 * named by a system property and read back server requests and logged Unity messages. The wait
 * helpers poll through waitFor, idling the main looper, and fail after ten seconds.
 */
package com.valrebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.valrebex.activities.BaseActivity;
import com.valrebex.activities.GameActivity;
import com.valrebex.framework.common.Constants;

import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the ad-server stand-in and GameActivity, the SDK's host, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected GameActivity game;
    /**
     * The server's request list keeps growing across tests; this index marks where this test's
     * requests begin.
     */
    private int firstRequest;

    @Before
    public void startHost() throws Exception {
        AdServer.start();
        firstRequest = AdServer.requests().size();
        // Without this, a campaigns file served in an earlier test would still be served.
        System.clearProperty("adserver.campaigns");
        System.setProperty(Constants.CAMPAIGN_URL_PROPERTY, "http://127.0.0.1/MobileWS/GetCampaigns?");
        // The index is static, so it would otherwise carry over from one test to the next in the
        // same JVM.
        java.lang.reflect.Field count = BaseActivity.class.getDeclaredField("activityAdCallbackIndex");
        count.setAccessible(true);
        count.setInt(null, 0);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Serves only the rule of campaigns.json with this GameCampaignGUID. */
    protected static void serveCampaign(String gameCampaignGuid) throws Exception {
        JsonArray selected = new JsonArray();
        // Reads stubs/campaigns.json relative to the working directory. Every entry must have
        // GameCampaignGUID, and if none match, "[]" is served.
        for (JsonElement rule : JsonParser.parseReader(new FileReader("stubs/campaigns.json")).getAsJsonArray()) {
            if (rule.getAsJsonObject().get("GameCampaignGUID").getAsString().equals(gameCampaignGuid)) {
                selected.add(rule);
            }
        }
        serveRules(selected.toString());
    }

    /** Serves this JSON as the campaigns file. */
    protected static void serveRules(String json) throws Exception {
        // A new file on each call; the property points at it, so the last call wins.
        File file = File.createTempFile("campaigns", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("adserver.campaigns", file.getPath());
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; a condition that already holds returns at once, without idling the
        // looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // Runs the tasks due on the main looper, then sleeps so work on other threads can
            // progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main looper. */
    protected static void play(int millis) {
        // Advances the main looper's clock by millis, running each delayed task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The requests the stand-in got during this test. */
    protected List<String> requests() {
        List<String> all = AdServer.requests();
        // A copy, so requests arriving later do not change the list being iterated.
        return new ArrayList<String>(all.subList(firstRequest, all.size()));
    }

    protected boolean requested(String... parts) {
        return count(parts) > 0;
    }

    /** How many requests of this test hold all the parts. */
    protected int count(String... parts) {
        int count = 0;
        for (String request : requests()) {
            // Decoded first, so parts can be written plainly, with quotes and spaces.
            request = URLDecoder.decode(request, StandardCharsets.UTF_8);
            boolean all = true;
            for (String part : parts) {
                // A request counts once whatever number of parts it holds; with no parts, every
                // request counts.
                all &= request.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    protected void waitForCount(int expected, String... parts) throws InterruptedException {
        // Needs the exact count: if more matching requests arrive first, the wait times out.
        waitFor(expected + " x " + String.join(" ", parts), () -> count(parts) == expected);
    }

    protected void waitForRequest(String... parts) throws InterruptedException {
        waitFor(String.join(" ", parts), () -> requested(parts));
    }

    /** The JSON messages that reached Unity's "Main Camera".sendTrackEvent. */
    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Log lines look like "Main Camera|sendTrackEvent|<json>"; only the JSON after the
            // prefix is kept.
            if (item.msg.startsWith("Main Camera|sendTrackEvent|")) {
                messages.add(item.msg.substring("Main Camera|sendTrackEvent|".length()));
            }
        }
        return messages;
    }

    /**
     * True if any single message holds every part; unlike count, nothing is URL-decoded.
     */
    protected static boolean unityGot(String... parts) {
        for (String message : unityMessages()) {
            boolean all = true;
            for (String part : parts) {
                all &= message.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    protected void waitForUnity(String... parts) throws InterruptedException {
        waitFor("Unity message " + String.join(" ", parts), () -> unityGot(parts));
    }

    protected Intent waitForStartedActivity(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // start; the array lets the lambda hand it out.
        waitFor("an activity start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
