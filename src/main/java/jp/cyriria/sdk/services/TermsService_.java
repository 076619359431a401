/*
 * Builds the single TermsService. init_ fills its platform, termsService and webViewService beans
 * from their own getInstance_ calls with the same application context. afterSetContentView_ passes
 * that call on to all three beans.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass that supplies the platform, termsService and webViewService beans of TermsService.
 */
public final class TermsService_
    extends TermsService
{
    private Context context_;
    private static TermsService_ instance_;

    private TermsService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The call is passed to the beans, in declaration order, only when the stored context is
        // an Activity.
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.TermsService_) termsService).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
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
        // The beans are assigned in the constructor, so the service is complete before
        // getInstance_ returns it.
        platform = Platform_.getInstance_(context_);
        termsService = jp.cyriria.sdk.web.services.TermsService_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
    }

    public static TermsService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance_ = new TermsService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
