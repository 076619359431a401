/*
 * Builds one shared PushService_ and sets the inherited context, platform and pushTokensService
 * fields to the application context and the shared Platform_ and PushTokensService_ instances.
 * getInstance_ creates the object on its first call and returns that same object afterwards. The
 * constructor runs init_ before returning, so register can use the fields right away.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.PushTokensService_;

public final class PushService_
    extends PushService
{
    private Context context_;
    private static PushService_ instance_;

    private PushService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards only when the stored context is an Activity. Because getInstance_ stores the
     * application context, nothing is forwarded for instances made there.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((PushTokensService_) pushTokensService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (this.context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        context = (context_);
        platform = Platform_.getInstance_(context_);
        pushTokensService = PushTokensService_.getInstance_(context_);
    }

    /**
     * The first caller's context is turned into its application context, and contexts passed on
     * later calls are not used.
     */
    public static PushService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PushService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
