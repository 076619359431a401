/*
 * getStatus and agree forward to the web-layer TermsService with the current guid, application id
 * and SDK_PLATFORM, and pass the handler through. agree uses that service's update call. showTerms
 * builds the terms page URL from the platform's base URL and opens it in a web view under
 * TERMS_AGREEMENT. The beans are filled in by TermsService_.
 */
package jp.cyriria.sdk.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.models.internal.PlatformConfig;
import jp.cyriria.sdk.models.internal.WebViewIdentifier;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.ITermsService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * The current user's agreement to this app's terms, and the web view that shows them.
 */
@EBean(scope = Scope.Singleton)
public class TermsService implements ITermsService {

    /**
     * Set true by showTerms; nothing in this class sets it back to false.
     */
    public boolean useWebView = false;

    @Bean(Platform.class)
    IPlatform platform;

    @Bean
    jp.cyriria.sdk.web.services.TermsService termsService;

    @Bean
    WebViewService webViewService;

    @Override
    public void getStatus(ModelHttpResponseHandler<Terms> handler) {
        termsService.get(platform.getGuid(), platform.getApplicationId(), PlatformConfig.SDK_PLATFORM, handler);
    }

    @Override
    public void agree(ModelHttpResponseHandler<Terms> handler) {
        termsService.update(platform.getGuid(), platform.getApplicationId(), PlatformConfig.SDK_PLATFORM, handler);
    }

    @Override
    public void showTerms() {
        useWebView = true;
        // With base URL B and application id 7, the URL is B + "/terms?app_id=7&platform=" +
        // SDK_PLATFORM. The values are read from the platform when the page is shown.
        String url = platform.getBaseUrl() + "/terms?app_id=" + platform.getApplicationId() + "&platform=" + PlatformConfig.SDK_PLATFORM;
        webViewService.open(WebViewIdentifier.TERMS_AGREEMENT, url, new int[]{2, 5});
    }
}
