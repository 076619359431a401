/*
 * Relays the outcome of Facebook login to Unity. Success sends the current session through
 * didAuthorize, which does not use the guid argument; cancel and failure go to the
 * AuthorizationHandler object.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class LoginByFacebookHandler implements IAuthorizerService.AuthorizeHandler {

    final LoginByFacebookCommand command;

    LoginByFacebookHandler(LoginByFacebookCommand command) {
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
