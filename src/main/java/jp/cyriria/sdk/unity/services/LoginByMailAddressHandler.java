/*
 * Relays the mail-address login outcome to Unity in the same way as the other authorize handlers.
 * didAuthorize sends the session and ignores the guid, while cancel and failure go to
 * AuthorizationHandler.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class LoginByMailAddressHandler implements IAuthorizerService.AuthorizeHandler {

    final LoginByMailAddressCommand command;

    LoginByMailAddressHandler(LoginByMailAddressCommand command) {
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
