package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A push token the server registered; kept only as its JSON.
 */
public class PushToken extends Model {

    public PushToken(JSONObject data) {
        super(data);
    }
}
