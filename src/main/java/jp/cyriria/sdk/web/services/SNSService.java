/*
 * Wraps the per-user external-account endpoints under /v1/users/{guid}/externals: listing linked
 * accounts, viewing or unlinking one provider, and posting a message through a provider. Each
 * operation has a raw overload that builds the path and parameters and calls the injected client
 * with GET, DELETE or POST. Each also has a typed overload that wraps the caller's list or model
 * handler in an anonymous CustomJsonHttpResponseHandler and delegates to the raw one. The adapters
 * turn a JSON object reply into UserSNS, Delete or SNSResult, and report arrays, parse errors and
 * transport failures as SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class SNSService {

    /**
     * Injected singleton-scoped HTTP client shared by all four operations.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void search(String guid, final CustomJsonHttpResponseHandler responseHandler) {
        // guid is inserted without change. For example, "u1" gives /v1/users/u1/externals.
        String path = "/v1/users/" + guid + "/externals";

        Map<String, String> parameters = null;
        Map<String, String> headers = null;

        // リクエスト
        this.client.get(null, path, parameters, headers, responseHandler);
    }

    public void search(String guid, final ListHttpResponseHandler<UserSNS> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The list is built from the whole response object. An exception here,
                    // including one thrown by the caller's onSuccess, becomes an INVALID_MODEL
                    // failure with the body attached.
                    ModelList<UserSNS> models = new ModelList<UserSNS>(UserSNS.class, response);
                    responseHandler.onSuccess(models);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // No operation in this service accepts a top-level array, so an array reply is
                // reported as a failure.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // HTTP or network errors are passed through with the original throwable and any
                // parsed body, and no application error code.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.search(guid, internalHandler);
    }

    public void view(String guid, String provider, final CustomJsonHttpResponseHandler responseHandler) {
        // provider becomes the last path segment. For example, guid "u1" and provider "p" give
        // /v1/users/u1/externals/p. view and delete use this same path and differ only in the HTTP
        // method.
        String path = "/v1/users/" + guid + "/externals/" + provider;

        Map<String, String> parameters = null;
        Map<String, String> headers = null;

        // リクエスト
        this.client.get(null, path, parameters, headers, responseHandler);
    }

    public void view(String guid, String provider, final ModelHttpResponseHandler<UserSNS> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A single linked account is parsed from the object. A failure, or an
                    // exception from the caller's onSuccess, becomes INVALID_MODEL.
                    UserSNS model = new UserSNS(response);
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

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.view(guid, provider, internalHandler);
    }

    public void delete(String guid, String provider, final CustomJsonHttpResponseHandler responseHandler) {
        // Same path as view, but sent with client.delete.
        String path = "/v1/users/" + guid + "/externals/" + provider;

        Map<String, String> parameters = null;
        Map<String, String> headers = null;

        // リクエスト
        this.client.delete(null, path, parameters, headers, responseHandler);
    }

    public void delete(String guid, String provider, final ModelHttpResponseHandler<Delete> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The reply is parsed into a Delete model and handed to the caller.
                    Delete model = new Delete(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the list and view adapters, here and in postMessage the parse failure
                    // is wrapped with the SYError constructor that takes only the exception and
                    // body, without INVALID_MODEL.
                    responseHandler.onFailure(new SYError(e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // The array case likewise carries only the message and body, with no error code.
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

        this.delete(guid, provider, internalHandler);
    }

    public void postMessage(String guid, String provider, String message, final CustomJsonHttpResponseHandler responseHandler) {
        // A fixed /postMessage segment follows the provider. For example, "u1" and "p" give
        // /v1/users/u1/externals/p/postMessage.
        String path = "/v1/users/" + guid + "/externals/" + provider + "/postMessage";

        Map<String, String> parameters = new HashMap<String, String>();
        // The message text is sent as the single POST parameter "message". A null message is put
        // into the map unchanged.
        parameters.put("message", message);

        Map<String, String> headers = null;

        // リクエスト
        this.client.post(null, path, parameters, headers, responseHandler);
    }

    public void postMessage(String guid, String provider, String message, final ModelHttpResponseHandler<SNSResult> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The server's reply to the post is parsed into an SNSResult before it reaches
                    // the caller.
                    SNSResult model = new SNSResult(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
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

        // Delegates to the raw overload, which performs the POST. The internal handler then
        // receives the reply.
        this.postMessage(guid, provider, message, internalHandler);
    }

}
