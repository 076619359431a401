/*
 * Builds one shared PurchaseService_ and points the tStore, platform and googlePlay fields it
 * inherits at the shared TStore_, Platform_ and GooglePlay_ instances. getInstance_ creates the
 * object from the application context on its first call and returns that same object on every
 * later call. The constructor stores the context and then runs init_, so the three fields are set
 * before any caller receives the instance.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.purchase.GooglePlay_;
import jp.cyriria.sdk.services.purchase.TStore_;

public final class PurchaseService_
    extends PurchaseService
{
    private Context context_;
    private static PurchaseService_ instance_;

    private PurchaseService_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Forwards to the three collaborators only when the stored context is an Activity.
     * getInstance_ stores the application context, which is not an Activity, so on that path
     * nothing is forwarded.
     */
    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((TStore_) tStore).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((GooglePlay_) googlePlay).afterSetContentView_();
        }
    }

    /**
     * Returns null instead of searching when no Activity is held.
     */
    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (this.context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        tStore = TStore_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        googlePlay = GooglePlay_.getInstance_(context_);
    }

    /**
     * The context given on the first call fixes the instance, and contexts passed on later calls
     * are ignored.
     */
    public static PurchaseService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new PurchaseService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
