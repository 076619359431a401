package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A wallet balance; kept only as its JSON.
 */
public class Balance extends Model {

    public Balance(JSONObject data) {
        super(data);
    }
}
