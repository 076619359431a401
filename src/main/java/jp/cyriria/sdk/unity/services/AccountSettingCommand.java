/*
 * Command that opens the account-setting flow of the authorizer service for Unity's current
 * activity, with the outcome reported back through an AccountSettingHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class AccountSettingCommand implements ServiceCommand {

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity);
        service.accountSetting(currentActivity, new AccountSettingHandler(this));
    }
}
