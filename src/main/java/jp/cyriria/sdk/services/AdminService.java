/*
 * Deletes the current user through the web user service, but only when the platform's bridge mode
 * is not production. After a successful delete the stored credential and session are destroyed
 * before the caller's handler is told; failures go to the handler unchanged.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.services.interfaces.IAdminService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

@EBean(scope = Scope.Singleton)
public class AdminService implements IAdminService {
    private static final String TAG = "AdminService";

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    jp.cyriria.sdk.web.services.UserService userService;

    @Override
    public void deleteUser(final ModelHttpResponseHandler<Status> handler) {
        // In production mode no request is sent and only a debug log is written, so the handler
        // gets neither onSuccess nor onFailure.
        if (platform.getBridgeMode().equals(Platform.MODE_PRODUCTION)) {
            Log.d(TAG, "Can not delete the user in production");
        } else {
            userService.delete(new ModelHttpResponseHandler<Status>() {
                @Override
                public void onSuccess(Status model) {
                    // Credential and session are cleared before notifying the caller, so the
                    // handler already sees the signed-out state.
                    platform.destroyCredential();
                    platform.destroySession();
                    handler.onSuccess(model);
                }

                @Override
                public void onFailure(SYError error) {
                    handler.onFailure(error);
                }
            });
        }
    }
}
