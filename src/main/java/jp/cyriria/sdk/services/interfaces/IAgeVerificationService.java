package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Looks up and registers the user's age verification.
 */
public interface IAgeVerificationService {

	/**
	 * A user with no registration yet gets onNotVerified, not onFailure.
	 */
	public interface AgeVerificationHandler {
		void onVerified(AgeVerification model);
		void onNotVerified();
		void onFailure(SYError error);
	}

	void verify(AgeVerificationHandler handler);

	void register(String birthmonth, ModelHttpResponseHandler<AgeVerification> handler);
}
