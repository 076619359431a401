/*
 * Unity player activity that forwards its pause and resume to the application when the application
 * is an AbstractApplication. It also records whether the last started activity belongs to this
 * app's own package. The application can read that flag through isAbstractActivityOpened during
 * those calls.
 */
package jp.cyriria.sdk.unity.activities;

import android.content.ComponentName;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import jp.cyriria.sdk.activities.IAbstractActivity;
import jp.cyriria.sdk.application.AbstractApplication;

public class AbstractUnityActivity extends UnityPlayerActivity implements IAbstractActivity {
	/**
	 * False until the first onResume, so the resume that follows creation is not forwarded to the
	 * application.
	 */
	private boolean hasStarted = false;
	private boolean mAbstractActivityOpened = false;
	
	@Override
	public void onPause() {
		super.onPause();
		// A pause caused by finishing is not reported to the application.
		if (!this.isFinishing() && this.getApplication() instanceof AbstractApplication) {
			((AbstractApplication) this.getApplication()).onActivityPause (this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume only sets hasStarted; every later one is forwarded, and then the
		// in-app-activity flag is cleared.
		if (hasStarted && this.getApplication() instanceof AbstractApplication) {
			((AbstractApplication) this.getApplication()).onActivityResume (this);
			mAbstractActivityOpened = false;
		} else {
			hasStarted = true;
		}		
	}
	
	@Override
	public void startActivity(Intent intent) {
		checkIfAbstractActivity (intent);
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int request) {
		checkIfAbstractActivity (intent);
		super.startActivityForResult(intent, request);
	}
	
	/**
	 * Example: an explicit intent for a class in this package sets the flag true; an implicit
	 * intent with no component, or a component in another package, sets it false.
	 */
	private void checkIfAbstractActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		mAbstractActivityOpened = false;
		
		if (component != null && component.getPackageName() != null 
			&& component.getPackageName().equals(getPackageName())) {
			mAbstractActivityOpened = true;
		}
	}
	
	@Override
	public boolean isAbstractActivityOpened() {
		return mAbstractActivityOpened;
	}
	
	public boolean isApplicationInBackground() {
		// Casts without a check, so the application must be an AbstractApplication or this throws
		// ClassCastException.
		return ((AbstractApplication) this.getApplication()).isApplicationInBackground();
	}
}
