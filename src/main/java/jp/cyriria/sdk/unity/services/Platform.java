/*
 * Static accessors that let Unity read and set values on the platform singleton for the current
 * activity. Unlike the service classes, every method here runs on the caller's thread and returns
 * its value directly. Each method fetches the singleton again with getInstance_ rather than
 * keeping a reference.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.services.Platform_;

public class Platform {

    /**
     * Calls getInstance_ only for its side effect; the returned instance is not kept.
     */
    public static void init() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_.getInstance_(currentActivity);
    }

    public static String getSession() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        Session session = platform.getSession();
        // Returns null when there is no session. Otherwise it returns the session's toString text,
        // whose format is set by Session.
        return session == null ? null : session.toString();
    }

    public static String getGuid() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        return platform.getGuid();
    }

    public static String getLanguage() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        return platform.getLanguage();
    }

    public static void setGoogleIABKey(String key) {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        // The key is stored on the platform, and GetProductListCommand fails unless a non-null key
        // has been set here first.
        platform.setGoogleIABKey(key);
    }

    public static String getAppVersion() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        return platform.getAppVersion();
    }

    public static String getActionLogAccessKey() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        return platform.getActionLogAccessKey();
    }

    public static String getActionLogSecretAccessKey() {
        Activity currentActivity = UnityPlayer.currentActivity;
        Platform_ platform = Platform_.getInstance_(currentActivity);
        return platform.getActionLogSecretAccessKey();
    }
}
