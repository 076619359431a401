/*
 * Wraps the friendship endpoints under /v1/users/{guid}/friendships: create, delete, list, and
 * fetch one. Each operation comes as a pair of overloads. The raw overload builds the path and
 * parameter map and passes the request to the injected IHttpClient with a
 * CustomJsonHttpResponseHandler. The typed overload wraps the caller's model or list handler in an
 * anonymous adapter and delegates to the raw one. The adapter turns a JSON object body into
 * UserFriend, Delete or ModelList<UserFriend>, and reports a top-level array, a parsing exception
 * or a request failure to the caller's onFailure as an SYError.
 */
package jp.cyriria.sdk.web.services;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserFriend;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton scope makes AndroidAnnotations give every injection point the same instance, so all
 * callers share one client.
 */
@EBean(scope = Scope.Singleton)
public class UserFriendService {

    /**
     * The HttpClient implementation is injected here; this service calls only its post, delete and
     * get methods, each time with null as the first and fourth arguments.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void create(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler) {
        // guid is concatenated as given, so guid "u1" yields /v1/users/u1/friendships; the same
        // path serves getList.
        String path = "/v1/users/" + guid + "/friendships";
        Map<String, String> parameters = new HashMap<String, String>();
        // The friend is sent as the parameter target_guid rather than as a path segment as in
        // delete and get.
        parameters.put("target_guid", friendId);
        client.post(null, path, parameters, null, responseHandler);
    }

    /**
     * The arguments pass straight to the raw create; only the callback is adapted, so the caller
     * receives a parsed UserFriend instead of raw JSON.
     */
    public void create(final String guid, final String friendId, final ModelHttpResponseHandler<UserFriend> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The caller's onSuccess sits inside the try, so an exception thrown there is
                    // also caught and reported on onFailure as INVALID_MODEL, just like a model
                    // that fails to parse.
                    UserFriend model = new UserFriend(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // The endpoint is expected to return an object; a top-level array is reported as
                // INVALID_MODEL with the array attached for inspection.
                responseHandler.onFailure(new SYError(ApplicationError.INVALID_MODEL, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                // Request failures keep their Throwable and whatever body came back, wrapped
                // unchanged in an SYError; the array variant below does the same.
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };
        create(guid, friendId, internalHandler);
    }

    public void delete(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler) {
        // The friend id becomes the last path segment, so guid "u1" and friendId "u2" give
        // /v1/users/u1/friendships/u2, the same path that get uses.
        String path = "/v1/users/" + guid + "/friendships/" + friendId;
        Map<String, String> parameters = new HashMap<String, String>();
        // An empty parameter map is passed here, whereas get passes null parameters for the same
        // path.
        client.delete(null, path, parameters, null, responseHandler);
    }

    /**
     * Follows the same adapter pattern as create, but a successful JSON object becomes a Delete
     * model.
     */
    public void delete(String guid, String friendId, final ModelHttpResponseHandler<Delete> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Delete model = new Delete(response);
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
        delete(guid, friendId, internalHandler);
    }

    public void getList(String guid, int limit, int offset, String filter, CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/friendships";
        Map<String, String> parameters = new HashMap<String, String>();
        // Paging values are sent as decimal strings, so limit 20 and offset 40 become "20" and
        // "40"; no range check is made here.
        parameters.put("offset", Integer.toString(offset));
        parameters.put("limit", Integer.toString(limit));
        // filter is stored as given, including null, which HashMap accepts.
        parameters.put("filter", filter);
        client.get(null, path, parameters, null, responseHandler);
    }

    public void getList(String guid, int limit, int offset, String filter, final ListHttpResponseHandler<UserFriend> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The whole response object is handed to ModelList with UserFriend.class as
                    // the element type, so a wrapping object, not a bare array, must be the top
                    // level.
                    ModelList<UserFriend> list = new ModelList<UserFriend>(UserFriend.class, response);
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
        getList(guid, limit, offset, filter, internalHandler);
    }

    public void get(String guid, String friendId, CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/friendships/" + friendId;
        // No parameters are sent; the friend id in the path alone selects the friendship.
        client.get(null, path, null, null, responseHandler);
    }

    /**
     * This typed overload adapts the raw get exactly as create does, parsing the object into a
     * UserFriend.
     */
    public void get(String guid, String friendId, final ModelHttpResponseHandler<UserFriend> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    UserFriend model = new UserFriend(response);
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
        get(guid, friendId, internalHandler);
    }
}
