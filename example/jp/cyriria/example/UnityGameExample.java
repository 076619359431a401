/*
 * Plays a Unity game's side against a local PlatformServer: it launches the sample activity under
 * Robolectric, initialises the plugin, points its HTTP client at the server and prints the plugin
 * state before and after a device authorization. Replies reach the game as messages that the test
 * drains from UnityPlayer while it runs the main looper. The server is started before any plugin
 * call and stopped in the finally block, even when a call throws.
 */
package jp.cyriria.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.cyriria.sample.OwnCustomActivity;
import jp.cyriria.sdk.unity.services.AuthorizationService;
import jp.cyriria.sdk.unity.services.Platform;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part: Android (Robolectric) launches the sample app, then this calls the
 * plugin's static entry points as a game script would and prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        // The sample activity runs through its full setup first, because the HTTP client lookup
        // below reads UnityPlayer.currentActivity.
        Robolectric.buildActivity(OwnCustomActivity.class).setup();
        PlatformServer server = PlatformServer.start();
        try {
            Platform.init();
            // Sends every request from the plugin to the local server rather than to its default
            // base URL.
            HttpClient_.getInstance_(UnityPlayer.currentActivity).setDefaultBaseUrl(server.baseUrl());
            // Printing before authorization gives a baseline to compare with the values printed
            // afterwards.
            printPlatformInfo();

            System.out.println("> AuthorizationService.authorizeWithDevice(\"ja\")");
            AuthorizationService.authorizeWithDevice("ja");
            // The authorization replies asynchronously, so the test has to wait for a Unity
            // message before it reads the state again.
            printUnityMessages();
            printPlatformInfo();
        } finally {
            server.stop();
        }
    }

    private static void printPlatformInfo() {
        System.out.println("Platform.getAppVersion() = " + Platform.getAppVersion());
        System.out.println("Platform.getLanguage()   = " + Platform.getLanguage());
        System.out.println("Platform.getGuid()       = " + Platform.getGuid());
        System.out.println("Platform.getSession()    = " + Platform.getSession());
    }

    /** Waits up to ten seconds for the game's handler objects to hear back. */
    private static void printUnityMessages() throws InterruptedException {
        // The loop runs at most 1000 times with a 10 ms sleep each, about ten seconds in all.
        for (int i = 0; i < 1000; i++) {
            // Runs the tasks posted to the main looper, which is where replies to the game can be
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            List<String[]> messages = UnityPlayer.takeMessages();
            for (String[] m : messages) {
                // Each message is printed as object.method(payload) from its three elements.
                System.out.println("Unity " + m[0] + "." + m[1] + "(" + m[2] + ")");
            }
            // Stops at the first non-empty batch, so any message that arrives later is not
            // printed.
            if (!messages.isEmpty()) return;
            Thread.sleep(10);
        }
        System.out.println("Unity heard nothing");
    }
}
