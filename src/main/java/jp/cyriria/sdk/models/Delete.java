package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * Reply to a delete call; kept only as its JSON.
 */
public class Delete extends Model {

    public Delete(JSONObject data) {
        super(data);
    }
}
