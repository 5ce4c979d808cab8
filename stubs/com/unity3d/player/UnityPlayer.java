// Stand-in for Unity's UnityPlayer: it prints each message.
package com.unity3d.player;

public class UnityPlayer {
    public static android.app.Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + ": " + message);
    }
}
