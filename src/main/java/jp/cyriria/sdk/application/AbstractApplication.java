package jp.cyriria.sdk.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import jp.cyriria.sdk.activities.IAbstractActivity;

/**
 * Tells whether the app is in the background: after a pause that did not open another of its own
 * activities, until the next resume. The SDK opens its pages from this application context, so
 * such a start counts for the pause that follows it.
 */
public class AbstractApplication extends Application {

    private boolean inBackground = false;
    private boolean ownActivityOpened = false;

    public void onActivityPause(IAbstractActivity activity) {
        inBackground = !activity.isAbstractActivityOpened() && !ownActivityOpened;
        ownActivityOpened = false;
    }

    public void onActivityResume(IAbstractActivity activity) {
        inBackground = false;
    }

    public boolean isApplicationInBackground() {
        return inBackground;
    }

    @Override
    public void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        ownActivityOpened = component != null && getPackageName().equals(component.getPackageName());
        super.startActivity(intent);
    }
}
