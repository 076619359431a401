/*
 * Relays the outcome of device authorization to Unity. The guid given on success is not used,
 * because didAuthorize reads the session itself; cancel and failure reach the AuthorizationHandler
 * object.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IAuthorizerService;

class AuthorizeWithDeviceHandler implements IAuthorizerService.AuthorizeHandler {

    final AuthorizeWithDeviceCommand command;

    AuthorizeWithDeviceHandler(AuthorizeWithDeviceCommand command) {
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
