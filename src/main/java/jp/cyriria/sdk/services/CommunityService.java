/*
 * Opens the community URL from the platform in a web view under the COMMUNITY_OPEN identifier.
 * open records the handler and sets useWebView, so that state is in place before the view opens.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.interfaces.IPlatform;

/**
 * Opens the community site in a web view. WebViewActivity calls openHandler when it closes.
 */
@EBean(scope = Scope.Singleton)
public class CommunityService {

    public interface OpenHandler {
        void onClose();
    }

    public boolean useWebView = false;
    public OpenHandler openHandler;

    @Bean
    WebViewService webViewService;

    @Bean(Platform.class)
    IPlatform platform;

    public void open(OpenHandler handler) {
        // Stored before the view is opened so that it is present when the view closes; a second
        // open replaces the earlier handler.
        openHandler = handler;
        // Set true on every open; nothing in this class sets it back to false.
        useWebView = true;
        webViewService.open(WebViewIdentifier.COMMUNITY_OPEN, platform.getCommunityUrl(), new int[]{2, 5});
    }
}
