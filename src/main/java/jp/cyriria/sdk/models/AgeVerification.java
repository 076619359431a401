package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * The user's registered age verification; kept only as its JSON.
 */
public class AgeVerification extends Model {

    public AgeVerification(JSONObject data) {
        super(data);
    }
}
