/*
 * Reports pause and resume to the application only when it is an AbstractApplication. It records
 * whether the last activity started from here, directly or for a result, names this package. The
 * first resume only marks that the activity has started. A later resume reports itself and clears
 * the flag, so the next pause is judged on new starts only.
 */
package jp.cyriria.sdk.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import jp.cyriria.sdk.application.AbstractApplication;

/**
 * Reports pause and resume to AbstractApplication and tracks whether the last started activity
 * belongs to this package, as AbstractUnityActivity does.
 */
public class AbstractActivity extends Activity implements IAbstractActivity {
    private boolean hasStarted = false;
    private boolean mAbstractActivityOpened = false;

    @Override
    public void onPause() {
        super.onPause();
        // A finishing activity reports no pause, so closing it does not move the app to the
        // background.
        if (!this.isFinishing() && this.getApplication() instanceof AbstractApplication) {
            ((AbstractApplication) this.getApplication()).onActivityPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume is the launch, not a return from the background.
        if (hasStarted && this.getApplication() instanceof AbstractApplication) {
            ((AbstractApplication) this.getApplication()).onActivityResume(this);
            // Clears the flag so that an in-package start made before the last pause does not
            // count for the next one.
            mAbstractActivityOpened = false;
        } else {
            hasStarted = true;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is set before the start, which pauses this activity, so onActivityPause sees
        // the new value.
        checkIfAbstractActivity(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int request) {
        checkIfAbstractActivity(intent);
        super.startActivityForResult(intent, request);
    }

    private void checkIfAbstractActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component counts as not our own. An intent for another
        // package's activity also counts as not our own.
        mAbstractActivityOpened = component != null && getPackageName().equals(component.getPackageName());
    }

    @Override
    public boolean isAbstractActivityOpened() {
        return mAbstractActivityOpened;
    }
}
