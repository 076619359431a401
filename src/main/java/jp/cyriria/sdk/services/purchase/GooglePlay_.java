/*
 * Singleton subclass of GooglePlay that wires its dependencies by hand. getInstance_ builds the
 * single instance from the application context on its first call and returns that instance
 * afterwards, ignoring later context arguments. init_ stores that context and fetches the shared
 * TransactionService_, Platform_ and ProductService_ instances. Because the stored context is the
 * application context rather than an Activity, findViewById returns null and afterSetContentView_
 * forwards nothing.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class GooglePlay_ extends GooglePlay {
    private Context context_;
    private static GooglePlay_ instance_;

    private GooglePlay_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if ((context_ instanceof Activity)) {
            ((TransactionService_) transactionService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((ProductService_) productService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        if (!(context_ instanceof Activity)) return null;
        Activity activity_ = (Activity) context_;
        return activity_.findViewById(id);
    }

    private void init_() {
        if ((context_ instanceof Activity)) {
            Activity context_ = (Activity) this.context_;
        }
        context = context_;

        transactionService = TransactionService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        productService = ProductService_.getInstance_(context_);
    }

    public static GooglePlay_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GooglePlay_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }
}
