/*
 * Contract for social network links: it lists connected providers, fetches Twitter or Facebook
 * account info as UserSNS through HTTP response handlers, connects either network from an
 * Activity, disconnects it with a Delete result, and posts a message to either one. Connect
 * reports cancel, connected or failure; post reports posted or failure.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface ISNSService {

	public interface ConnectHandler {
		void onCancel();
		void onConnected();
		void onFailure(SYError error);
	}

	public interface PostHandler {
		void onPost();
		void onFailure(SYError error);
	}

	void getConnectedProviders(ListHttpResponseHandler<UserSNS> handler);
	void getTwitterInfo(ModelHttpResponseHandler<UserSNS> handler);
	void getFacebookInfo(ModelHttpResponseHandler<UserSNS> handler);
	
	void connectToFacebook(Activity activity, ConnectHandler handler);

	void connectToTwitter(Activity activity, ConnectHandler handler);
	
	void disconnectTwitter(ModelHttpResponseHandler<Delete> handler);
	void disconnectFacebook(ModelHttpResponseHandler<Delete> handler);
	
	void postToFacebook(Activity activity, String message, PostHandler handler);
	void postToTwitter(Activity activity, String message, PostHandler handler);
}
