/*
 * Reads and updates a user's terms record at /v1/users/{guid}/terms, scoped by app_id and
 * platform. get sends a GET and update sends a PUT to the same path with the same two parameters.
 * Each has a typed overload that wraps the caller's ModelHttpResponseHandler<Terms> in an
 * anonymous CustomJsonHttpResponseHandler and delegates to the raw overload. Both typed adapters
 * build a Terms model from a JSON object reply and report arrays, parse errors and transport
 * failures as SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Terms;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class TermsService {

    /**
     * Injected singleton-scoped HTTP client used by both get and update.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    /**
     * Terms取得
     *
     * @param guid
     * @param app_id
     * @param platform
     * @param responseHandler
     */
    public void get(String guid, String app_id, String platform, final CustomJsonHttpResponseHandler responseHandler) {
        // guid is concatenated without change. For example, "u1" gives /v1/users/u1/terms.
        String path = "/v1/users/" + guid + "/terms";

        // Both values go in as request parameters. A null app_id or platform is stored in the
        // HashMap unchanged, and the HTTP client decides how it is sent.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("app_id", app_id);
        parameters.put("platform", platform);

        Map<String, String> headers = null;

        // リクエスト
        this.client.get(null, path, parameters, headers, responseHandler);
    }

    /**
     * Terms取得
     *
     * @param guid
     * @param app_id
     * @param platform
     * @param responseHandler
     */
    public void get(String guid, String app_id, String platform, final ModelHttpResponseHandler<Terms> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A parse error, or an exception thrown by the caller's onSuccess, is caught
                    // here and becomes an INVALID_MODEL failure with the raw body.
                    Terms model = new Terms(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // A top-level array cannot be a Terms record, so it is reported as a failure.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Transport failures keep the original throwable and any parsed body.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        // Delegates to the raw get, which issues the request. The internal handler then receives
        // its reply.
        this.get(guid, app_id, platform, internalHandler);
    }

    /**
     * Termsの更新
     *
     * @param guid
     * @param app_id
     * @param platform
     * @param responseHandler
     */
    public void update(String guid, String app_id, String platform, final CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/terms";

        // update sends exactly the same parameters as get. Only the verb differs, because the
        // request goes out through client.put.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("app_id", app_id);
        parameters.put("platform", platform);

        Map<String, String> headers = null;

        // リクエスト
        this.client.put(null, path, parameters, headers, responseHandler);
    }

    /**
     * Termsの更新
     *
     * @param guid
     * @param app_id
     * @param platform
     * @param responseHandler
     */
    public void update(String guid, String app_id, String platform, final ModelHttpResponseHandler<Terms> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The reply to the update is parsed into a Terms model, as in get.
                    Terms model = new Terms(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike get, this adapter wraps the parse failure without the INVALID_MODEL
                    // code. The array case below does the same.
                    responseHandler.onFailure(new SYError(e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onFailure(new SYError("Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        // Delegates to the raw update, which fires the PUT. The internal handler then receives the
        // reply.
        this.update(guid, app_id, platform, internalHandler);
    }

}
