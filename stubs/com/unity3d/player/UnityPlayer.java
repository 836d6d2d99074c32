package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: the engine is not here. UnitySendMessage logs the
 * game object, the method and the message under the tag "Unity", so a run reads what the game
 * would receive.
 */
public class UnityPlayer {

    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "|" + methodName + "|" + message);
    }
}
