/*
 * Contract for authorizing a user from an Activity by account, by device display name, by an
 * existing code with scope and client id, or by mail address, Twitter uid or Facebook uid, and for
 * opening account settings. Results come back through the two handler interfaces, each with
 * cancel, SYError failure and success callbacks; authorization success carries a code string.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;

import jp.cyriria.sdk.models.SYError;

public interface IAuthorizerService {

	public interface AuthorizeHandler {
		void onCancel();
		void onFailure(SYError error);
		void onAuthorized(String code);
	}

	public interface SettingHandler {
		void onCancel();
		void onFailure(SYError error);
		void onSuccess();
	}

	void authorizeWithAccount(String account, Activity activity, AuthorizeHandler handler);

	void authorizeWithDevice(String displayName, Activity activity, AuthorizeHandler handler);

	void authorizeWithCode(Activity activity, String code, String scope, String clientId, AuthorizeHandler handler);

	void accountSetting(Activity activity, SettingHandler handler);

	 void loginByMailAddress(String mailAddress, Activity activity, AuthorizeHandler handler);
	 
	 void loginByTwitter(String uid, Activity activity, AuthorizeHandler handler);
	 
	 void loginByFacebook(String uid, Activity activity, AuthorizeHandler handler);
}
