/*
 * Fetches a user's wallet balance either as raw JSON or, through the model overload, as a Balance
 * built from the response object. Array replies and failures are turned into SYError values for
 * the caller's handler.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class BalanceService {

    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void get(String guid,
            CustomJsonHttpResponseHandler responseHandler) {
        // For guid "u1" this requests "/v1/users/u1/wallet" with no query parameters or headers.
        String path = "/v1/users/" + guid + "/wallet";
        this.client.get(null, path, null, null, responseHandler);
    }

    public void get(String guid,
            final ModelHttpResponseHandler<Balance> responseHandler) {
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // An exception from the Balance constructor or from the caller's onSuccess ends up
                // here and reaches the caller as INVALID_MODEL.
                try {
                    Balance model = new Balance(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            // Reached after the base handler's 401 handling, which retries instead of calling this
            // unless the fresh login itself fails.
            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        // Passing the wrapper picks the raw overload, which sends the request.
        this.get(guid, internalHandler);
    }
}
