/*
 * Contract to fetch terms status and agree to terms, both as Terms responses, and to show them.
 */
package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

public interface ITermsService {

	void getStatus(ModelHttpResponseHandler<Terms> handler);

	void agree(ModelHttpResponseHandler<Terms> handler);

	void showTerms();
}
