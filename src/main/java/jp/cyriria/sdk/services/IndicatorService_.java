/*
 * Provides the single IndicatorService. getInstance_ builds it on the first call from that
 * context's application context and returns the same object afterwards. The event bus comes later
 * through setEventBus.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass of IndicatorService, built from the application context.
 */
public final class IndicatorService_
    extends IndicatorService
{
    private Context context_;
    private static IndicatorService_ instance_;

    private IndicatorService_(Context context) {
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
    }

    public static IndicatorService_ getInstance_(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance_ == null) {
            instance_ = new IndicatorService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
