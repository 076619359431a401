/*
 * Forwards a profile update to the web-layer AppProfilesService and adds the current user's guid
 * and application id from the platform. Both beans are filled in by AppProfilesService_ when that
 * singleton is built.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.List;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Updates the current user's profile for this app.
 */
@EBean(scope = Scope.Singleton)
public class AppProfilesService {

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    jp.cyriria.sdk.web.services.AppProfilesService appProfilesService;

    /**
     * Null fields are left unchanged on the server.
     */
    public void update(String level, String nickname, String url, String avatarUrl, String birthday,
            List<Param> params, ModelHttpResponseHandler<AppProfile> handler) {
        // The guid and application id are read from the platform on each call, not stored, so
        // every update uses the platform's current values. The handler is passed through
        // unchanged.
        appProfilesService.update(platform.getGuid(), platform.getApplicationId(), level, nickname, url,
                avatarUrl, birthday, params, handler);
    }
}
