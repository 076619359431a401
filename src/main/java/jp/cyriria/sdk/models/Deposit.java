/*
 * Reads deposit_id from a reply and keeps the whole object as the model data; a reply without that
 * key throws JSONException.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Deposit extends Model {

    public String deposit_id;

    public Deposit(JSONObject data) throws JSONException {
        super(data);
        deposit_id = data.getString("deposit_id");
    }
}
