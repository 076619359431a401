package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * Keeps the JSON a model was read from. toString returns that JSON's text, which is the payload
 * Unity receives. The JSON is transient, so Gson leaves it out.
 */
public class Model {

    private transient JSONObject data = new JSONObject();

    public Model() {}

    public Model(JSONObject data) {
        this.data = data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
