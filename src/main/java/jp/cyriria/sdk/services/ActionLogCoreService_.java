/*
 * Keeps one shared ActionLogCoreService and wires it by hand. getInstance_ is synchronized, so
 * concurrent first calls build a single object. It uses the application context, sets context and
 * the Platform_ singleton, then calls init(). Later calls return that first instance whatever
 * context they pass, and rebind does nothing. Because the stored context is an application context
 * rather than an Activity, findViewById returns null and afterSetContentView_ does nothing.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;

public final class ActionLogCoreService_ extends ActionLogCoreService {

    private Context context_;

    private ActionLogCoreService_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
        }
    }

    public android.view.View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) (context_));
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
        context = context_;
        platform = Platform_.getInstance_(context_);
        init();
    }

    public static synchronized ActionLogCoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ActionLogCoreService_(context.getApplicationContext());
        }
        return instance_;
    }

    private static ActionLogCoreService_ instance_;

}
