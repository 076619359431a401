/*
 * Relays the outcome of account authorization to Unity. Success calls didAuthorize, which sends
 * the session rather than the guid passed in; cancel and failure go to the AuthorizationHandler
 * object through the shared helpers.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class AuthorizeWithAccountHandler implements IAuthorizerService.AuthorizeHandler {

    final AuthorizeWithAccountCommand command;

    AuthorizeWithAccountHandler(AuthorizeWithAccountCommand command) {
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
