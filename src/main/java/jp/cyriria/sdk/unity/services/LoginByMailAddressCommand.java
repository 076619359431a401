/*
 * Command that starts mail-address login in the given language through the authorizer service for
 * Unity's current activity. The outcome is reported by a LoginByMailAddressHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class LoginByMailAddressCommand implements ServiceCommand {

    private final String lang;

    LoginByMailAddressCommand(String lang) {
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity);
        service.loginByMailAddress(lang, currentActivity, new LoginByMailAddressHandler(this));
    }
}
