/*
 * Reads and creates a user's age-verification record through the shared HTTP client. Each
 * operation has two overloads. The first builds the path and parameters and sends them with a raw
 * JSON handler. The second wraps a model handler in a CustomJsonHttpResponseHandler that turns a
 * JSON object into an AgeVerification and any other outcome into an SYError, then calls the first.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.AgeVerification;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class AgeVerificationService {

    /**
     * Injected by AndroidAnnotations as the HttpClient bean. The class is a singleton, so every
     * caller shares this client.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void get(String guid,
            CustomJsonHttpResponseHandler responseHandler) {
        // For guid "u1" the path is "/v1/users/u1/ageverification"; get sends it with GET and
        // create with POST.
        String path = "/v1/users/" + guid + "/ageverification";
        this.client.get(null, path, null, null, responseHandler);
    }

    public void get(String guid,
            final ModelHttpResponseHandler<AgeVerification> responseHandler) {
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The try also covers the caller's onSuccess, so an exception thrown there comes
                // back to the same caller as INVALID_MODEL.
                try {
                    AgeVerification model = new AgeVerification(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array body is never turned into a model; it is reported as INVALID_MODEL with
                // the array attached.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Wraps both the throwable and whatever JSON the failure path parsed, which may be
                // null.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        // The handler's type selects the raw overload, so the request goes out through the same
        // path building.
        this.get(guid, internalHandler);
    }

    public void create(String guid, String birthmonth,
            CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/ageverification";
        // Sent as the single form parameter birthmonth. Its format is not checked, and a null
        // value is still put in the map.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("birthmonth", birthmonth);
        this.client.post(null, path, parameters, null, responseHandler);
    }

    public void create(String guid, String birthmonth,
            final ModelHttpResponseHandler<AgeVerification> responseHandler) {
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    AgeVerification model = new AgeVerification(response);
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
        // Delegates to the raw overload, which sends the POST.
        this.create(guid, birthmonth, internalHandler);
    }
}
