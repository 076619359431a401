package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * The user's terms agreement state; kept only as its JSON.
 */
public class Terms extends Model {

    public Terms(JSONObject data) {
        super(data);
    }
}
