/*
 * Ends an app profile update in Unity: a parsed AppProfile is reported through
 * AppProfilesService.didSuccess under the method name "DidUpdate", and an SYError through didFail.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Sends the updated profile, or the error, to AppProfilesHandler.
 */
class UpdateHandler extends ModelHttpResponseHandler<AppProfile> {

    final AppProfilesUpdateCommand command;

    UpdateHandler(AppProfilesUpdateCommand command) {
        this.command = command;
    }

    @Override
    public void onSuccess(AppProfile model) {
        // The object name is written out in both callbacks, so a rename must touch both.
        AppProfilesService.didSuccess("AppProfilesHandler", "DidUpdate", model);
    }

    @Override
    public void onFailure(SYError error) {
        AppProfilesService.didFail("AppProfilesHandler", error);
    }
}
