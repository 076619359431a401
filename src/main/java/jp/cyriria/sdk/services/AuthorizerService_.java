/*
 * Singleton that builds AuthorizerService on the application context and wires its root context,
 * auth service, web view service, platform and terms service from their own singleton factories.
 * Because AuthorizerService keeps per-flow handlers, language and the current auth type in fields,
 * every caller shares one copy of that flow state. afterSetContentView_ is passed to all four
 * services only when the held context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.AuthService_;

public final class AuthorizerService_ extends jp.cyriria.sdk.services.AuthorizerService {
    private Context context_;
    private static AuthorizerService_ instance_;

    private AuthorizerService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ((AuthService_) authService).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.TermsService_) termsService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity = (Activity) context_;
        return activity.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = (Activity) context_;
        }
        // The @RootContext field receives the same application context the instance was built
        // with.
        context = context_;
        authService = AuthService_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        termsService = jp.cyriria.sdk.web.services.TermsService_.getInstance_(context_);
    }

    /**
     * Created once on first use; later calls return the existing instance whatever context they
     * pass.
     */
    public static AuthorizerService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AuthorizerService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
