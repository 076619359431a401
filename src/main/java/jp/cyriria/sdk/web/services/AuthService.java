package jp.cyriria.sdk.web.services;

import android.os.Build;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Session;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.models.internal.Credential;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Auth API Service
 */
@EBean(scope = Scope.Singleton)
public class AuthService {

    /**
     * save the language parameter internally to allow reauthorization
     */
    public String language = "";
    /**
     * Singleton bean. The language field keeps the last lang passed to get, create or post.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    /**
     * Authenticate.
     * 
     * Authenticate with uiid or sim info, and receive a user authentication
     * token.
     * 
     * @param credential
     *            Credential.
     * @param lang
     *            Language.
     * @param responseHandler
     *            ResponseHandler
     */
    public void get(Credential credential, String lang,
            CustomJsonHttpResponseHandler responseHandler) {
        // This changes the caller's handler. reauthorize calls this method, so a 401 from
        // authentication must not start another reauthorization.
        responseHandler.setAutomaticReauthorization(false);

        String path = "/v1/authenticates/withDevice";
        Map<String, String> parameters = this.getDefaultParams(credential);
        // The language is recorded before the request is sent, so reauthorization uses the most
        // recent value even if this call fails.
        this.language = lang;
        parameters.put("lang", lang);

        this.client.get(null, path, parameters, null, responseHandler);
    }

    /**
     * Authenticate.
     * 
     * Authenticate with uiid or sim info, and receive a user authentication
     * token.
     * 
     * @param credential
     *            Credential.
     * @param lang
     *            Language.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void get(Credential credential, final String lang,
            final ModelHttpResponseHandler<Session> responseHandler) {
        // A JSON object becomes a Session. An array, or a model construction error, becomes
        // SYError 20003. Other failures are wrapped as SYError.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Session model = new Session(response);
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
        this.get(credential, lang, internalHandler);
    }

    /**
     * Authenticate.
     * 
     * Authenticate with uiid or sim info, and receive a user authentication
     * token.
     * 
     * @param credential
     *            Credential.
     * @param lang
     *            Language.
     * @param responseHandler
     *            ResponseHandler
     */
    public void create(Credential credential, String lang,
            CustomJsonHttpResponseHandler responseHandler) {
        // POST to withNewDevice. Unlike get, this leaves automatic reauthorization as the handler
        // has it, so a 401 here may trigger reauthorize.
        String path = "/v1/authenticates/withNewDevice";
        Map<String, String> parameters = this.getDefaultParams(credential);
        this.language = lang;
        parameters.put("lang", lang);

        this.client.post(null, path, parameters, null, responseHandler);
    }

    /**
     * Authenticate.
     * 
     * Authenticate with uiid or sim info, and receive a user authentication
     * token.
     * 
     * @param credential
     *            Credential.
     * @param lang
     *            Language.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void create(Credential credential, final String lang,
             final ModelHttpResponseHandler<Session> responseHandler) {
        // Wraps the caller's handler so the result arrives as a Session. Errors are mapped as in
        // get.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Session model = new Session(response);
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
        this.create(credential, lang, internalHandler);
    }


    /**
     * Authenticate.
     * 
     * The device inheritance is executed. When the device inheritance is executed,
     * the devices previously held by the user are becoming invalid.
     * Also, a guid becomes valid only for the new device.
     * 
     * @param credential
     *            Credential.
     * @param code
     *            Code.
     * @param password
     *            Password.
     * @param lang
     *            Language.
     * @param responseHandler
     *            ResponseHandler
     */
    public void post(Credential credential, String code, String password, String lang,
            CustomJsonHttpResponseHandler responseHandler) {
        // Device inheritance: the code and password are added to the default device parameters.
        // Automatic reauthorization is not turned off here either.
        String path = "/v1/authenticates/withCode";
        Map<String, String> parameters = this.getDefaultParams(credential);
        parameters.put("code", code);
        parameters.put("password", password);
        this.language = lang;
        parameters.put("lang", lang);

        this.client.post(null, path, parameters, null, responseHandler);
    }

    /**
     * Authenticate.
     * 
     * The device inheritance is executed. When the device inheritance is executed,
     * the devices previously held by the user are becoming invalid.
     * Also, a guid becomes valid only for the new device.
     * 
     * @param credential
     *            Credential.
     * @param code
     *            Code.
     * @param password
     *            Password.
     * @param lang
     *            Language.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void post(Credential credential, String code, String password, final String lang,
             final ModelHttpResponseHandler<Session> responseHandler) {
        // Wraps the caller's handler so the new session arrives as a Session. Errors are mapped as
        // in get.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Session model = new Session(response);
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
        this.post(credential, code, password, lang, internalHandler);
    }


    /**
     * Get a map of default parameters.
     * 
     * @param credential
     *            Credential
     * @return a map of default parameters, including uiid, udid, udid_type,
     *         device_model, and device_version
     */
    private Map<String, String> getDefaultParams(Credential credential) {
        // uiid is always included, even when null. udid and its type are added only when the SIM
        // serial number is present, and the serial is sent trimmed.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uiid", credential.uiid);
        if (credential.simSerialNumber != null) {
            parameters.put("udid", credential.simSerialNumber.trim());
            parameters.put("udid_type", "udid-sim_serial_number".trim());
        }
        // Model and OS release come from android.os.Build on every call and are not taken from the
        // credential.
        parameters.put("device_model", Build.MODEL);
        parameters.put("device_version", Build.VERSION.RELEASE);

        return parameters;
    }
}
