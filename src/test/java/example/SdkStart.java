package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import com.unity3d.player.UnityPlayer;
import com.valrebex.activities.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the ad-server stand-in, then GameActivity under Robolectric (the Android host here),
 * then the Unity entry named by -Dentry with the GUID of -Dguid. It runs the main looper until the
 * SDK has answered and prints the screen that opened and the messages that reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStart {

    @Test
    public void start() throws Exception {
        // A second call returns at once, so the servers on ports 80 and 443 start only once per
        // JVM.
        AdServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityScript.call(game, System.getProperty("entry", "openPreroll"), System.getProperty("guid", "demo-guid"));
        Intent screen = null;
        // Stops at the first started activity, the first Unity message or after 15 seconds.
        for (long deadline = System.currentTimeMillis() + 15000; screen == null
                && ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty() && System.currentTimeMillis() < deadline; ) {
            // Robolectric runs main-looper tasks only when idled, and the sleep gives other
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            screen = shadowOf(game).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (screen != null) {
            System.out.println("Screen opened: " + screen.getComponent().getClassName());
            // Robolectric only records startActivity, so the opened screen is built and set up
            // here.
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), screen).setup();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity received: " + item.msg);
        }
    }
}
