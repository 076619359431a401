/*
 * Keeps one UserService for the process. getInstance_ builds it once from the application context,
 * and construction runs init_, which sets the inherited client to the HttpClient_ singleton, so
 * user requests carry the shared default headers and parameters.
 */
package jp.cyriria.sdk.web.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.HttpClient_;

/**
 * Singleton subclass that injects the shared HttpClient into UserService.
 */
public final class UserService_ extends UserService {
    private Context context_;
    private static UserService_ instance_;

    private UserService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The cast relies on init_ having put an HttpClient_ in client.
        if ((context_ instanceof Activity)) {
            ((HttpClient_) client).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity activity = (Activity) context_;
        }
        client = HttpClient_.getInstance_(context_);
    }

    /**
     * The first call fixes the instance and its application context; later contexts are ignored.
     */
    public static UserService_ getInstance_(Context context) {
        // The context is dereferenced only on this first call, so it must be non-null then.
        if (instance_ == null) {
            instance_ = new UserService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
