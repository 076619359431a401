/*
 * Creates and updates inherit codes for a user over the shared HTTP client. It uses POST to the
 * user's inheritcodes collection and PUT to one code under it. Each call has a raw overload that
 * builds the path and form parameters. A model overload wraps the caller's handler so a JSON
 * object becomes an InheritCode and array replies or failures become SYError values, then hands
 * the wrapper to the raw overload.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.InheritCode;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class InheritCodesService {

    /**
     * Injected as the HttpClient bean; the service is a singleton, so this client is shared by all
     * callers.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void create(String guid, String password,
            CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/inheritcodes";
        Map<String, String> parameters = new HashMap<String, String>();
        // A null password leaves the map empty, so the POST carries no form parameters.
        if (password != null) {
            parameters.put("password", password);
        }

        this.client.post(null, path, parameters, null, responseHandler);
    }

    public void create(String guid, String password,
             final ModelHttpResponseHandler<InheritCode> responseHandler) {
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Exceptions from the InheritCode constructor and from the caller's onSuccess
                    // both surface as INVALID_MODEL with the response attached.
                    InheritCode model = new InheritCode(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array body is never turned into a model; the caller gets INVALID_MODEL with
                // the array.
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
        // Resolves to the raw overload because internalHandler is a CustomJsonHttpResponseHandler.
        this.create(guid, password, internalHandler);
    }

    public void update(String guid, String inheritCode, String password,
            CustomJsonHttpResponseHandler responseHandler) {
        // For guid "u1" and code "c9" the path is "/v1/users/u1/inheritcodes/c9".
        String path = "/v1/users/" + guid + "/inheritcodes/"
                + inheritCode;
        Map<String, String> parameters = new HashMap<String, String>();
        // Unlike create, the password is always put, so a null password enters the map as a null
        // value.
        parameters.put("password", password);

        this.client.put(null, path, parameters, null, responseHandler);
    }

    public void update(String guid, String inheritCode, String password,
            final ModelHttpResponseHandler<InheritCode> responseHandler) {
        // Same conversion as in create; each overload builds its own wrapper per call.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    InheritCode model = new InheritCode(response);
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
        // Delegates to the raw overload, which sends the PUT.
        this.update(guid, inheritCode, password, internalHandler);
    }
}
