/*
 * Builds the single AppProfilesService. init_ fills its platform and appProfilesService beans from
 * their own getInstance_ calls with the same application context, and afterSetContentView_ passes
 * that call on to both beans.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Singleton subclass that supplies the platform and appProfilesService beans of AppProfilesService.
 */
public final class AppProfilesService_
    extends AppProfilesService
{
    private Context context_;
    private static AppProfilesService_ instance_;

    private AppProfilesService_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        // The call is passed to the beans only when the stored context is an Activity.
        if (context_ instanceof Activity) {
            ((Platform_) platform).afterSetContentView_();
            ((jp.cyriria.sdk.web.services.AppProfilesService_) appProfilesService).afterSetContentView_();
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
        // The beans are assigned in the constructor, so they are set before getInstance_ returns
        // the service.
        platform = Platform_.getInstance_(context_);
        appProfilesService = jp.cyriria.sdk.web.services.AppProfilesService_.getInstance_(context_);
    }

    public static AppProfilesService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance_ = new AppProfilesService_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {

    }

}
