package jp.cyriria.sdk.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.services.WebViewService;

/**
 * Script bridge added to web views as "WebViewService", so a page can close its web view.
 */
@EBean(scope = Scope.Singleton)
public class WebViewJs implements IServiceJs {

    protected WebView webview;

    @Bean
    WebViewService webViewService;

    @Override
    public void setWebview(WebView webview) {
        this.webview = webview;
    }

    /**
     * Scripts call in on a background thread; the close runs on the web view's UI thread.
     */
    @JavascriptInterface
    public void close(final int identifier) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                webViewService.close(identifier);
            }
        });
    }
}
