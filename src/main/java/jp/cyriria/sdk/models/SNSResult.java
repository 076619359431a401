/*
 * Reads status from a reply. The no-argument constructor leaves status null and the data as an
 * empty JSON object.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSResult extends Model {

    /**
     * "success" or "fail".
     */
    public String status;

    public SNSResult() {}

    public SNSResult(JSONObject data) throws JSONException {
        super(data);
        status = data.getString("status");
    }
}
