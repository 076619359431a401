/*
 * Command that updates the app profile. It parses a JSON array of parameter objects into Param
 * models, then calls the app-profiles service with those models and the plain profile fields, and
 * an UpdateHandler reports the results. A parse failure is reported to the Unity
 * AppProfilesHandler object and stops the command before any update call.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.services.AppProfilesService_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AppProfilesUpdateCommand implements ServiceCommand {
    /**
     * JSON array text whose elements each become one Param; it is parsed only when execute runs.
     */
    private final String paramListJson;
    private final String level;
    private final String nickname;
    private final String url;
    private final String avatarUrl;
    private final String birthday;

    AppProfilesUpdateCommand(String paramListJson, String level, String nickname, String url, String avatarUrl, String birthday) {
        this.paramListJson = paramListJson;
        this.level = level;
        this.nickname = nickname;
        this.url = url;
        this.avatarUrl = avatarUrl;
        this.birthday = birthday;
    }

    public void execute() {
        Log.i("UnityAppProfilesService", "update->params:" + paramListJson);

        Activity currentActivity = UnityPlayer.currentActivity;
        AppProfilesService_ service = AppProfilesService_.getInstance_(currentActivity);

        List<Param> params = new ArrayList<Param>();
        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(paramListJson);
            // An empty array such as "[]" skips the loop, and the service receives an empty param
            // list.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Param model = new Param(jsonObject);
                    model.setData(new JSONObject());
                    params.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed text, or an element that is not an object, ends up here. The return keeps
            // update from running with a partial list.
            AppProfilesService.didFail("AppProfilesHandler", new SYError("paramListJson parse error"));
            return;
        }

        service.update(level, nickname, url, avatarUrl, birthday, params, new UpdateHandler(this));
    }
}
