/*
 * Keeps the WebView last passed to setWebview; the singleton WebViewJs_ means every caller shares
 * this one field.
 */
package jp.cyriria.sdk.js;

import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

/**
 * Script bridge added to web views as "WebViewService".
 */
@EBean(scope = Scope.Singleton)
public class WebViewJs implements IServiceJs {

    /**
     * Null until setWebview is called; each call replaces the earlier view.
     */
    protected WebView webview;

    @Override
    public void setWebview(WebView webview) {
        this.webview = webview;
    }
}
