/*
 * Singleton that wires AgeVerificationService's web age verification service and platform from
 * their own singleton factories on the application context, and passes afterSetContentView_ to
 * both only when the held context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AgeVerificationService_ extends AgeVerificationService {
	private Context context_;
	private static AgeVerificationService_ instance_;

	private AgeVerificationService_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if ((context_ instanceof Activity)) {
			((jp.cyriria.sdk.web.services.AgeVerificationService_) ageVerificationService).afterSetContentView_();
			((Platform_) platform).afterSetContentView_();
		}
	}

	public View findViewById(int id) {
		if (!(context_ instanceof Activity)) return null;
		Activity activity = (Activity) context_;
		return activity.findViewById(id);
	}

	private void init_() {
		if ((context_ instanceof Activity)) {
			Activity activity = (Activity) context_;
		}
		ageVerificationService = jp.cyriria.sdk.web.services.AgeVerificationService_.getInstance_(context_);
		platform = Platform_.getInstance_(context_);
	}

	/**
	 * Only the first call creates the instance; the context given to later calls is ignored and
	 * the same wired instance is returned.
	 */
	public static AgeVerificationService_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new AgeVerificationService_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}
}
