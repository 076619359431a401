/*
 * Builds one shared SNSService_ and fills the inherited platform, webViewService and snsService
 * fields with the shared Platform_, WebViewService_ and web-layer SNSService_ instances.
 * getInstance_ creates the object from the application context on its first call and returns it
 * afterwards. The constructor runs init_, so connect and post calls can use the fields
 * immediately.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class SNSService_
    extends SNSService
{
    private Context context_;
    private static SNSService_ instance_;

    private SNSService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // Forwards only for an Activity context. getInstance_ supplies the application context,
        // which is not an Activity, so nothing is forwarded there.
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((WebViewService_) webViewService).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.SNSService_) snsService).afterSetContentView_();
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
        platform = Platform_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
        // Written with its full package name because the bare name SNSService_ here would mean
        // this class.
        snsService = jp.cyriria.sdk.web.services.SNSService_.getInstance_(context_);
    }

    /**
     * Only the first call's context is used, and later calls get the existing instance.
     */
    public static SNSService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SNSService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
