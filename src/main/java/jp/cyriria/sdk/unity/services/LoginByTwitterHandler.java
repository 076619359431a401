/*
 * Relays the Twitter login outcome to Unity. Success sends the current session through
 * didAuthorize rather than the guid passed in; cancel and failure go to the AuthorizationHandler
 * object.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class LoginByTwitterHandler implements IAuthorizerService.AuthorizeHandler {

    final LoginByTwitterCommand command;

    LoginByTwitterHandler(LoginByTwitterCommand command) {
        this.command = command;
    }

    public void onAuthorized(String guid) {
        AuthorizationService.didAuthorize();
    }

    public void onCancel() {
        AuthorizationService.didCancel("AuthorizationHandler");
    }

    public void onFailure(SYError error) {
        AuthorizationService.didFail("AuthorizationHandler", error);
    }

}
