package jp.cyriria.sdk.services.interfaces;

import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Administrative calls that are refused in production mode.
 */
public interface IAdminService {
	void deleteUser(ModelHttpResponseHandler<Status> handler);
}
