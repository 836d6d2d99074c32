package example;

import com.valrebex.activities.GameActivity;

/**
 * Example of the game's part: a Unity script calls an entry of GameActivity by its name with the
 * publisher GUID, as AndroidJavaObject.Call does. Unity then hears each event through
 * "Main Camera".sendTrackEvent.
 */
public class UnityScript {

    /**
     * entry must name a public GameActivity method taking one String, else getMethod throws
     * NoSuchMethodException.
     */
    public static void call(GameActivity gameActivity, String entry, String guid) throws Exception {
        GameActivity.class.getMethod(entry, String.class).invoke(gameActivity, guid);
    }
}
