/*
 * Supplies one shared TStore per process through getInstance_, built on the application context.
 * init_ fills the inherited fields: context, and the platform, transaction and product services,
 * each taken from that class's own getInstance_ factory with the same context.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class TStore_
        extends TStore {

    private Context context_;

    /**
     * Holds the single instance; the first caller's application context is the one every later
     * caller receives.
     */
    private static TStore_ instance_;

    private TStore_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((TransactionService_) transactionService).afterSetContentView_();
            ((ProductService_) productService).afterSetContentView_();
        }
    }

    public void rebind(Context context) {
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Sets the inherited RootContext field that TStore uses for the plugin and for
        // PurchaseService calls.
        context = context_;
        platform = Platform_.getInstance_(context_);
        transactionService = TransactionService_.getInstance_(context_);
        productService = ProductService_.getInstance_(context_);
    }

    public static TStore_ getInstance_(Context context) {
        if (instance_ == null) {
            // Storing the application context instead of the caller's context keeps the shared
            // instance from holding on to an Activity.
            instance_ = new TStore_(context.getApplicationContext());
        }
        return instance_;
    }
    
}
