/*
 * Relays the outcome of code authorization to Unity. Success sends the current session through
 * didAuthorize and ignores the guid argument; cancel and failure go to the AuthorizationHandler
 * object.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class AuthorizeWithCodeHandler implements IAuthorizerService.AuthorizeHandler {

    final AuthorizeWithCodeCommand command;

    AuthorizeWithCodeHandler(AuthorizeWithCodeCommand command) {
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
