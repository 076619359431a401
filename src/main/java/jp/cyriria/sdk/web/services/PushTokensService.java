/*
 * Registers a push-notification token for a user by POSTing it to /v1/users/{guid}/pushtokens. The
 * typed create overload wraps the caller's ModelHttpResponseHandler in an internal
 * CustomJsonHttpResponseHandler and delegates to the raw overload, so both overloads send the same
 * request. The internal handler turns a JSON object reply into a PushToken, and turns arrays,
 * parse errors and transport failures into SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class PushTokensService {

    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void create(String guid, Credential credential, String token, final ModelHttpResponseHandler<PushToken> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Both building the PushToken and the caller's onSuccess run inside the try.
                    // An exception from either is reported as an INVALID_MODEL failure.
                    PushToken model = new PushToken(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array reply cannot become a single PushToken, so it is reported as a failure.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Transport or HTTP errors keep the original throwable and body, with no
                // application error code attached.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.create(guid, credential, token, internalHandler);
    }

    public void create(String guid, Credential credential, String token, final CustomJsonHttpResponseHandler responseHandler) {
        // guid is concatenated as-is. For example, guid "u1" yields /v1/users/u1/pushtokens.
        String path = "/v1/users/" + guid + "/pushtokens";

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("token", token);
        // credential must be non-null, because its uiid field is read directly and sent beside the
        // token.
        parameters.put("uiid",  credential.uiid);

        Map<String, String> headers = null;

        // リクエスト
        this.client.post(null, path, parameters, headers, responseHandler);
    }


}
