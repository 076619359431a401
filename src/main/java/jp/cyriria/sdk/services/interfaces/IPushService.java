package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;

/**
 * Registers the device for push notifications and sends its token to the server.
 */
public interface IPushService {

	public interface RegisterHandler {
		void onRegister(PushToken token);
		void onFailure(SYError error);
	}

	void register(RegisterHandler handler);
}
