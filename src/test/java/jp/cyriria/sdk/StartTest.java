/*
 * Checks the state right after the app starts, before any sign-in: the test activity is Unity's
 * current activity, the application is an AbstractApplication, and the platform values come from
 * the resource config.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.unity.services.Platform;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void appStartsAsTheUnityHost() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(activity.getApplication() instanceof AbstractApplication);
    }

    @Test
    public void platformInfoComesFromTheResourceConfig() {
        assertEquals("1.0.0", Platform.getAppVersion());
        assertEquals("sandbox", platform().getBridgeMode());
        assertEquals("https://www-sb.sdk.example", platform().getBaseUrl());
        assertEquals("enishsdk://", platform().getCustomUrlScheme());
        // Language, guid and session stay null until a sign-in sets them, as SignInTest's device
        // sign-in shows.
        assertNull(Platform.getLanguage());
        assertNull(Platform.getGuid());
        assertNull(Platform.getSession());
    }
}
