/*
 * Creates the single Platform instance and fills its injected fields by hand. getInstance_ builds
 * the object once from the application context. init_ then sets the telephony service, the context
 * and each bean field from that bean's own getInstance_ singleton, and only after that calls
 * Platform.init, so loading config and credential finds every dependency already set.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import jp.cyriria.sdk.js.IndicatorJs_;
import jp.cyriria.sdk.js.SoundJs_;
import jp.cyriria.sdk.js.WebViewJs_;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.services.AuthService_;

public final class Platform_
    extends Platform
{

    private Context context_;
    /**
     * The instance for the whole process, created on first request and never cleared.
     */
    private static Platform_ instance_;

    private Platform_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Does nothing unless the context is an Activity, and getInstance_ always passes the
     * application context.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((WebViewService_) webViewService).afterSetContentView_();
            ((IndicatorJs_) indicatorJs).afterSetContentView_();
            ((WebViewJs_) webViewJs).afterSetContentView_();
            ((SoundService_) soundService).afterSetContentView_();
            ((IndicatorService_) indicatorService).afterSetContentView_();
            ((AuthService_) authService).afterSetContentView_();
            ((SoundJs_) soundJs).afterSetContentView_();
            ((HttpClient_) client).afterSetContentView_();
        }
    }

    public View findViewById(int resId) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(resId);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        // Every field is assigned before init() runs, because init reads the context, the client
        // and the services.
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        context = context_;
        webViewService = WebViewService_.getInstance_(context_);
        indicatorJs = IndicatorJs_.getInstance_(context_);
        webViewJs = WebViewJs_.getInstance_(context_);
        soundService = SoundService_.getInstance_(context_);
        indicatorService = IndicatorService_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        soundJs = SoundJs_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
        init();
    }

    public void rebind(Context context) {

    }

    /**
     * Keeps the application context so the singleton does not hold an Activity. The first caller's
     * context is used, and later arguments are ignored.
     */
    public static Platform_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new Platform_(context.getApplicationContext());
        }
        return instance_;
    }

}
