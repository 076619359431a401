/*
 * Provides the single WebViewService. init_ copies the application context used to build it into
 * the service's inherited context field, so the service works from the application context rather
 * than from an activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass that sets the root context of WebViewService to the application context.
 */
public final class WebViewService_
    extends WebViewService
{
    private Context context_;
    private static WebViewService_ instance_;

    private WebViewService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        // Returns null unless the stored context is an Activity.
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (this.context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Assigns the inherited field from WebViewService that the service uses as its root
        // context.
        context = context_;
    }

    public static WebViewService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance_ = new WebViewService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
