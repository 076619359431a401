package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A user's platform profile; kept only as its JSON.
 */
public class User extends Model {

    public User(JSONObject data) {
        super(data);
    }
}
