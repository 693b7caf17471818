// Stand-in for the Unity engine's UnityPlayer, which the game supplies at run time. It keeps only
// UnitySendMessage: each message is logged under the tag "Unity" and delivered nowhere.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
