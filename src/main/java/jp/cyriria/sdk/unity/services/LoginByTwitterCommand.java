/*
 * Command that starts Twitter login in the given language through the authorizer service for the
 * current activity. The outcome is reported through a LoginByTwitterHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class LoginByTwitterCommand implements ServiceCommand {

    private final String lang;

    LoginByTwitterCommand(String lang) {
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity);
        service.loginByTwitter(lang, currentActivity, new LoginByTwitterHandler(this));
    }
}
