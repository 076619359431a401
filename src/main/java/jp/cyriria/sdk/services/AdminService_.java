/*
 * Singleton that wires AdminService's platform and user service from their own singleton factories
 * on the application context, and passes afterSetContentView_ to both only when the held context
 * is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdminService_ extends AdminService {
	private Context context_;
	private static AdminService_ instance_;

	private AdminService_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if ((context_ instanceof Activity)) {
			((Platform_) platform).afterSetContentView_();
			((jp.cyriria.sdk.web.services.UserService_) userService).afterSetContentView_();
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
		platform = Platform_.getInstance_(context_);
		userService = jp.cyriria.sdk.web.services.UserService_.getInstance_(context_);
	}

	/**
	 * The first call builds the instance with the application context and wires its dependencies
	 * in init_; later calls return that same instance and ignore their context argument.
	 */
	public static AdminService_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new AdminService_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}
}
