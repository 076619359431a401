/*
 * Provides the single SoundJs instance. getInstance_ builds it on the first call from that
 * context's application context and returns the same object afterwards.
 */
package jp.cyriria.sdk.js;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass of SoundJs, built from the application context.
 */
public final class SoundJs_
    extends SoundJs
{
    private Context context_;
    private static SoundJs_ instance_;

    private SoundJs_(Context context) {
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

    public static SoundJs_ getInstance_(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance_ == null) {
            instance_ = new SoundJs_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
