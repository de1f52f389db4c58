// Stand-in for Unity's player: a message to the game's scripts becomes one log line (tag "Unity").
package com.unity3d.player;

import android.util.Log;

import java.util.Objects;

public class UnityPlayer {
    /** Like the engine, fails on a null object or method name. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Objects.requireNonNull(gameObject, "gameObject");
        Objects.requireNonNull(method, "method");
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
