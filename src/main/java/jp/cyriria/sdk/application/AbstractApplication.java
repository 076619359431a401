package jp.cyriria.sdk.application;

import android.app.Application;

import jp.cyriria.sdk.activities.IAbstractActivity;

/**
 * Tells whether the app is in the background: after a pause that did not open another of its own
 * activities, until the next resume.
 */
public class AbstractApplication extends Application {

    private boolean inBackground = false;

    public void onActivityPause(IAbstractActivity activity) {
        inBackground = !activity.isAbstractActivityOpened();
    }

    public void onActivityResume(IAbstractActivity activity) {
        inBackground = false;
    }

    public boolean isApplicationInBackground() {
        return inBackground;
    }
}
