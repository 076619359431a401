package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A user's profile in an app; kept only as its JSON.
 */
public class AppProfile extends Model {

    public AppProfile(JSONObject data) {
        super(data);
    }
}
