/*
 * Contract for the shared platform object, exposing the event bus, the credential and the session
 * with their ids and set or destroy calls. It also gives per-service script objects by numeric id
 * and configuration strings such as language, base and community URLs, GCM, action log and billing
 * keys, and app identity, with loadPreferences declared alongside.
 */
package jp.cyriria.sdk.services.interfaces;

import de.greenrobot.event.EventBus;

import jp.cyriria.sdk.js.IServiceJs;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.Credential;

public interface IPlatform {
	EventBus getEventBus();
	Credential getCredential();
	Session getSession();

	String getGuid();

	String getSessionId();

	void setSession(Session session);

	void destroyCredential();

	void destroySession();

	IServiceJs getServiceJs(final int serviceId);

	String getLanguage();

	String getBaseUrl();

	String getProviderId();

	String getCommunityUrl();

	void loadPreferences();

	String getGcmApiKey();

	String getGcmSenderId();

	String getActionLogAccessKey();

	String getActionLogSecretAccessKey();

	String getApplicationId();

	String getAppVersion();

	String getCustomUrlScheme();

	String getBridgeMode();

	void setGoogleIABKey(String key);

	String getGoogleIABKey();
}
