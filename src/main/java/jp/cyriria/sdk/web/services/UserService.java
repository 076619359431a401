/*
 * Wraps profile lookups under /v1/profiles and a debug user-removal call, following the same
 * two-overload pattern as the friendship service. A raw overload builds the path and parameters
 * and sends them through the injected IHttpClient. A typed overload wraps the caller's handler in
 * an adapter that parses the JSON object into User, ModelList<User> or Status. Arrays, parse
 * errors and request failures reach the caller's onFailure as SYError. The singleton bean shares
 * one client across all callers.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.Status;
import jp.cyriria.sdk.models.User;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class UserService {

    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void get(String guid, CustomJsonHttpResponseHandler responseHandler) {
        // A single profile is addressed by its guid in the path, so "u1" gives /v1/profiles/u1,
        // with no query parameters.
        String path = "/v1/profiles/" + guid;
        client.get(null, path, null, null, responseHandler);
    }

    /**
     * The arguments pass to the raw get; the adapter converts the JSON object into a User.
     */
    public void get(String guid, final ModelHttpResponseHandler<User> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The caller's onSuccess runs inside the try, so an exception it throws is
                    // also reported to onFailure as INVALID_MODEL.
                    User model = new User(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // Profile responses must be objects; a top-level array becomes an INVALID_MODEL
                // failure carrying the array.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Request failures keep their Throwable and body, wrapped in SYError for the
                // caller.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        get(guid, internalHandler);
    }

    public void getList(String[] guids, CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/profiles/";
        Map<String, String> parameters = new HashMap<String, String>();
        String uids_str = "";
        // Each id is appended with a trailing comma, so {"a","b"} builds "a,b,".
        for (int i = 0; i < guids.length; i++) {
            uids_str += guids[i] + ",";
        }
        // Removes the final comma, so "a,b," becomes "a,b". guids must be non-empty: with an empty
        // array the string is empty and substring(0, -1) throws StringIndexOutOfBoundsException.
        uids_str = uids_str.substring(0, uids_str.length() - 1);
        // All ids travel in the single query parameter guids; the path itself ends in a slash and
        // names no profile.
        parameters.put("guids", uids_str);
        client.get(null, path, parameters, null, responseHandler);
    }

    /**
     * The array passes unchanged to the raw getList, so the same non-empty requirement applies.
     */
    public void getList(String[] uids, final ListHttpResponseHandler<User> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The response object is parsed as a list wrapper with User.class as the
                    // element type.
                    ModelList<User> list = new ModelList<User>(User.class, response);
                    responseHandler.onSuccess(list);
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
        getList(uids, internalHandler);
    }

    /** Removes the current user through the debug endpoint.
     * 
     */
    public void delete(CustomJsonHttpResponseHandler responseHandler) {
        // The request is a GET with no parameters, so no user id is part of the request itself.
        String path = "/v1/debugs/removeuser";
        client.get(null, path, null, null, responseHandler);
    }
    
    /** Removes the current user through the debug endpoint.
     * @param responseHandler
     */
    public void delete(final ModelHttpResponseHandler<Status> responseHandler) {
        // This adapter parses a successful JSON object into a Status model.
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // An exception here, or one thrown by the caller's onSuccess, is caught and
                    // reported as INVALID_MODEL.
                    Status model = new Status(response);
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
        // The typed overload has no arguments of its own, so it hands only the adapter to the raw
        // delete.
        delete(internalHandler);
    }
}
