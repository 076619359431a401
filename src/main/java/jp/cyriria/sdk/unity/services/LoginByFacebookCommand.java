/*
 * Command that starts Facebook login in the given language through the authorizer service for the
 * current activity. The outcome is reported through a LoginByFacebookHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class LoginByFacebookCommand implements ServiceCommand {

    private final String lang;

    LoginByFacebookCommand(String lang) {
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity);
        service.loginByFacebook(lang, currentActivity, new LoginByFacebookHandler(this));
    }
}
