package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * An SNS account linked to the user; kept only as its JSON.
 */
public class UserSNS extends Model {

    public UserSNS(JSONObject data) {
        super(data);
    }
}
