package jp.cyriria.sdk.js;

import android.webkit.WebView;

/**
 * A native service exposed to the pages of a web view through addJavascriptInterface.
 */
public interface IServiceJs {
    void setWebview(WebView webview);
}
