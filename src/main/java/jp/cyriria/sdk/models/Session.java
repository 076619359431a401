/*
 * Holds a session's id, guid, app id, platform and expiry as strings; the JSON constructor passes
 * the object to Model, then reads five keys and throws JSONException if any of them is absent.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends Model {

    public String sessionId;
    public String guid;
    public String appId;
    public String platform;
    public String expDate;

    public Session() {}

    public Session(JSONObject data) throws JSONException {
        super(data);
        sessionId = data.getString("session_id");
        guid = data.getString("guid");
        appId = data.getString("app_id");
        platform = data.getString("platform");
        expDate = data.getString("exp_date");
    }
}
