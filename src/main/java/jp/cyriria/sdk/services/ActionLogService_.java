/*
 * Keeps one shared ActionLogService and wires it by hand. getInstance_ builds it on the
 * application context and injects the ActionLogCoreService_ singleton as coreService, which in
 * turn sets up Platform_. Later calls return the first instance and rebind does nothing. Since the
 * context is not an Activity, findViewById returns null and afterSetContentView_ forwards nothing.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;

public final class ActionLogService_ extends ActionLogService {

    private Context context_;

    private ActionLogService_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((ActionLogCoreService_) coreService).afterSetContentView_();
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
        coreService = ActionLogCoreService_.getInstance_(context_);
    }

    public static synchronized ActionLogService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ActionLogService_(context.getApplicationContext());
        }
        return instance_;
    }

    private static ActionLogService_ instance_;

}
