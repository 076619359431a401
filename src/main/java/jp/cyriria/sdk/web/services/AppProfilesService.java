package jp.cyriria.sdk.web.services;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App Profiles Service
 */
@EBean(scope = Scope.Singleton)
public class AppProfilesService {

    @Bean(HttpClient.class)
    protected IHttpClient client;

    /**
     * Get profile.
     * 
     * Get the profile data of the user.
     * 
     * @param guid
     *            Global unique ID of the user.
     * @param appId
     *            App ID.
     * @param responseHandler
     *            ResponseHandler
     */
    public void get(String guid, String appId,
            CustomJsonHttpResponseHandler responseHandler) {
        // The app ID comes first in the path and the user's guid last.
        String path = "/v1/apps/" + appId + "/profiles/" + guid;
        this.client.get(null, path, null, null, responseHandler);
    }

    /**
     * Get profile.
     * 
     * Get the profile data of the user.
     * 
     * @param guid
     *            Global unique ID of the user.
     * @param appId
     *            App ID.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void get(String guid, String appId,
             final ModelHttpResponseHandler<AppProfile> responseHandler) {
        // A JSON object becomes an AppProfile. An array, or a model construction error, becomes
        // SYError 20003. Other failures are wrapped as SYError.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    AppProfile model = new AppProfile(response);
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
        this.get(guid, appId, internalHandler);
    }

    /**
     * Get multiple profiles.
     * 
     * Get the profile data of the multiple users.
     * 
     * @param guids
     *            Global unique IDs of the users.
     * @param appId
     *            App ID.
     * @param responseHandler
     *            ResponseHandler
     */
    public void getList(String[] guids, String appId,
            CustomJsonHttpResponseHandler responseHandler) {
        // Profiles for several users are fetched in one GET, with the guids passed as a single
        // comma-separated query value.
        String path = "/v1/apps/" + appId + "/profiles";
        Map<String, String> parameters = new HashMap<String, String>();

        // guids must hold at least one entry. With none the string stays empty and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        String uids_str = "";
        for (int i = 0; i < guids.length; i++) {
            // A trailing comma is added after every guid and removed below. For {"a", "b"} this
            // builds "a,b," and then sends "a,b". A null element appears as the text "null".
            uids_str += guids[i] + ",";
        }
        uids_str = uids_str.substring(0, uids_str.length() - 1); // delete the
                                                                 // last ","
        parameters.put("guids", uids_str);

        this.client.get(null, path, parameters, null, responseHandler);
    }

    /**
     * Get multiple profiles.
     * 
     * Get the profile data of multiple users.
     * 
     * @param guids
     *            Global unique IDs of the users.
     * @param appId
     *            App ID.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void getList(String[] guids, String appId,
            final ListHttpResponseHandler<AppProfile> responseHandler) {
        // The response must be an object; ModelList builds the AppProfile entries from it. A
        // top-level array is rejected with SYError 20003.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ModelList<AppProfile> list = new ModelList<AppProfile>(AppProfile.class, response);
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
        this.getList(guids, appId, internalHandler);
    }

    /**
     * Update a profile.
     * 
     * Update a profile and save it.
     * 
     * @param guid
     *            Global unique ID of the user.
     * @param appId
     *            App ID.
     * @param level
     *            Level.
     * @param nickname
     *            Nickname.
     * @param url
     *            URL.
     * @param avatarUrl
     *            Avatar URL.
     * @param birthday
     *            Birthday.
     * @param params
     *            Custom App Data.
     * @param responseHandler
     *            ResponseHandler
     */
    public void update(String guid, String appId,
            String level, String nickname, String url,
            String avatarUrl, String birthday,
            List<Param> params, CustomJsonHttpResponseHandler responseHandler) {
        // Partial update. Each null argument is left out of the PUT, so only the fields given are
        // sent.
        String path = "/v1/apps/" + appId + "/profiles/" + guid;
        Map<String, String> parameters = new HashMap<String, String>();
        if (level != null) {
            parameters.put("level", level);
        }
        if (nickname != null) {
            parameters.put("nickname", nickname);
        }
        if (url != null) {
            parameters.put("url", url);
        }
        if (avatarUrl != null) {
            // The avatar URL is sent under the key avatar_url.
            parameters.put("avatar_url", avatarUrl);
        }
        if (birthday != null) {
            parameters.put("birthday", birthday);
        }
        // The custom data is sent as one form field holding the Gson JSON of the list. An empty
        // list sends "[]", while null omits the field.
        if (params != null) {
            Gson gson = new Gson();
            String json = gson.toJson(params);
            
            parameters.put("params", json);
        }

        this.client.put(null, path, parameters, null, responseHandler);
    }

    /**
     * Update a profile.
     * 
     * Update a profile and save it.
     * 
     * @param guid
     *            Global unique ID of the user.
     * @param appId
     *            App ID.
     * @param level
     *            Level.
     * @param nickname
     *            Nickname.
     * @param url
     *            URL.
     * @param avatarUrl
     *            Avatar URL.
     * @param birthday
     *            Birthday.
     * @param params
     *            Custom App Data.
     * @param responseHandler
     *            Model ResponseHandler
     */
    public void update(String guid, String appId,
            String level, String nickname, String url,
            String avatarUrl, String birthday,
            List<Param> params, final ModelHttpResponseHandler<AppProfile> responseHandler) {
        // Wraps the caller's handler so the updated profile comes back as an AppProfile. Errors
        // are mapped as in get.
        final CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    AppProfile model = new AppProfile(response);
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
        this.update(guid, appId, level, nickname, url, avatarUrl, birthday, params, internalHandler);
    }
}
