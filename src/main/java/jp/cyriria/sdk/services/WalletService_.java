/*
 * Builds one shared WalletService_ and sets the inherited balanceService, platform and
 * transactionService fields to the shared BalanceService_, Platform_ and TransactionService_
 * instances for the application context. getInstance_ makes the object on first use and returns it
 * on every later call. The private constructor keeps the context and calls init_, so the fields
 * are ready before the instance is returned.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.web.services.BalanceService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class WalletService_
    extends WalletService
{
    private Context context_;
    private static WalletService_ instance_;

    private WalletService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Forwards only when an Activity is held. The application context from getInstance_ is not
        // one, so nothing is forwarded for instances made there.
        if (context_ instanceof Activity) {
            ((BalanceService_) balanceService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((TransactionService_) transactionService).afterSetContentView_();
        }
    }

    /**
     * Returns null rather than searching when no Activity is held.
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
        balanceService = BalanceService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        transactionService = TransactionService_.getInstance_(context_);
    }

    /**
     * Only the first call's context counts, and later callers share that instance.
     */
    public static WalletService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new WalletService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
