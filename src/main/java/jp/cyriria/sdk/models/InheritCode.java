package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * A device inheritance code; kept only as its JSON.
 */
public class InheritCode extends Model {

    public InheritCode(JSONObject data) {
        super(data);
    }
}
