/*
 * Singleton that wires CommunityService's web view service and platform from their own singleton
 * factories on the application context, and passes afterSetContentView_ to both only when the held
 * context is an Activity.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class CommunityService_ extends CommunityService {
	private Context context_;
	private static CommunityService_ instance_;

	private CommunityService_(Context context) {
		context_ = context;
		init_();
	}

	public void afterSetContentView_() {
		if ((context_ instanceof Activity)) {
			((WebViewService_) webViewService).afterSetContentView_();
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
		webViewService = WebViewService_.getInstance_(context_);
		platform = Platform_.getInstance_(context_);
	}

	/**
	 * The first call creates and wires the instance; later calls return it unchanged, whatever
	 * context they pass.
	 */
	public static CommunityService_ getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new CommunityService_(context.getApplicationContext());
		}
		return instance_;
	}

	public void rebind(Context context) {
	}
}
