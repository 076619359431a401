/*
 * Stores a language code and, when execute runs, starts device sign-in through the
 * AuthorizerService_ for Unity's current activity. The sign-in call gets a handler that keeps a
 * reference to this command.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

/**
 * Device sign-in bridge. The activity is read only when execute runs.
 */
class AuthorizeWithDeviceCommand implements ServiceCommand {

    private final String lang;

    AuthorizeWithDeviceCommand(String lang) {
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity);
        service.authorizeWithDevice(lang, currentActivity, new AuthorizeWithDeviceHandler(this));
    }
}
