/*
 * Supplies HttpClient as a process-wide singleton. getInstance_ creates it once from the
 * application context, and the constructor's init_ copies that context into the inherited field
 * that sendRequest hands to custom JSON handlers.
 */
package jp.cyriria.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass that injects the root context into HttpClient.
 */
public final class HttpClient_ extends HttpClient {
    private Context context_;
    /**
     * Held statically and shared by every caller of getInstance_.
     */
    private static HttpClient_ instance_;

    private HttpClient_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return;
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
        context = context_;
    }

    /**
     * The first call fixes the instance and its application context; later contexts are ignored.
     */
    public static HttpClient_ getInstance_(Context context) {
        // The context must be non-null while no instance exists; once one does, the argument is
        // not read.
        if (instance_ == null) {
            instance_ = new HttpClient_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
