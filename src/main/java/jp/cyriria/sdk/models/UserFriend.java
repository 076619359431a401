package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A friendship of the user; kept only as its JSON.
 */
public class UserFriend extends Model {

    public UserFriend(JSONObject data) {
        super(data);
    }
}
