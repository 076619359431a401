/*
 * Command that starts account-based authorization in the given language. It passes the current
 * activity to the authorizer service and wires the outcome to an AuthorizeWithAccountHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class AuthorizeWithAccountCommand implements ServiceCommand {

    private final String lang;

    AuthorizeWithAccountCommand(String lang) {
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        // The service is looked up with the activity's base context, not with the activity itself.
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity.getBaseContext());
        service.authorizeWithAccount(lang, currentActivity, new AuthorizeWithAccountHandler(this));
   }
}
