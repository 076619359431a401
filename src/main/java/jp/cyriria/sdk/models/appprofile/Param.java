package jp.cyriria.sdk.models.appprofile;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One custom app data entry of a profile. AppProfilesService sends a list of these as Gson JSON,
 * e.g. [{"key":"stage","value":"3"}].
 */
public class Param extends Model {

    public String key;
    public String value;

    public Param(JSONObject data) throws JSONException {
        super(data);
        key = data.getString("key");
        value = data.getString("value");
    }
}
