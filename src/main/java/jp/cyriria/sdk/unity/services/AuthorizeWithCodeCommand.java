/*
 * Command that authorizes with a code and password in the given language. It passes the current
 * activity to the authorizer service and reports the outcome through an AuthorizeWithCodeHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.services.AuthorizerService_;

class AuthorizeWithCodeCommand implements ServiceCommand {

    private final String code;
    private final String password;
    private final String lang;

    AuthorizeWithCodeCommand(String code, String password, String lang) {
        this.code = code;
        this.password = password;
        this.lang = lang;
    }

    public void execute() {
        Activity currentActivity = UnityPlayer.currentActivity;
        // The service is looked up from the activity's base context, whereas the LoginBy commands
        // pass the activity itself.
        AuthorizerService_ service = AuthorizerService_.getInstance_(currentActivity.getBaseContext());
        service.authorizeWithCode(currentActivity, code, password, lang, new AuthorizeWithCodeHandler(this));
    }
}
