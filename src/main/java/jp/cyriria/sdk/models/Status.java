package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * Reply of the debug user removal; kept only as its JSON.
 */
public class Status extends Model {

    public Status(JSONObject data) {
        super(data);
    }
}
