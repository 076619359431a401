// Stand-in for the Unity engine's UnityPlayer: holds the current activity and records the
// messages the plugin sends to Unity objects, so a host example or test can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Each entry is {object, method, arg}, oldest first. */
    private static final List<String[]> messages = new ArrayList<String[]>();

    public static synchronized void UnitySendMessage(String obj, String method, String arg) {
        Log.i("UnityPlayer", obj + "." + method + "(" + arg + ")");
        messages.add(new String[]{obj, method, arg});
    }

    /** Returns the messages sent since the last call, each {object, method, arg}, and forgets them. */
    public static synchronized List<String[]> takeMessages() {
        List<String[]> taken = new ArrayList<String[]>(messages);
        messages.clear();
        return taken;
    }
}
