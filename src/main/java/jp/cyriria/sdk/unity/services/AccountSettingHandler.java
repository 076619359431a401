/*
 * Receives the outcome of the account-setting flow and forwards it to the Unity object named
 * AuthorizationHandler. Success goes out as DidAccountSetting, and cancel and failure go through
 * AuthorizationService's shared helpers.
 */
package jp.cyriria.sdk.unity.services;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class AccountSettingHandler implements IAuthorizerService.SettingHandler {

    final AccountSettingCommand command;

    AccountSettingHandler(AccountSettingCommand command) {
        this.command = command;
    }

    public void onSuccess() {
        // Success carries no data, so an empty JSON object is sent.
        String json = "{}";
        UnityPlayer.UnitySendMessage("AuthorizationHandler", "DidAccountSetting", json);
    }

    public void onCancel() {
        AuthorizationService.didCancel("AuthorizationHandler");
    }

    public void onFailure(SYError error) {
        AuthorizationService.didFail("AuthorizationHandler", error);
    }
}
