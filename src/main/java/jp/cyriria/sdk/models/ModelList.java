package jp.cyriria.sdk.models;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list reply, shaped {"list":[...]}. Each entry is built with the model's (JSONObject)
 * constructor; any failure is thrown to the caller.
 */
public class ModelList<T extends Model> {

    private final List<T> list = new ArrayList<T>();
    private final JSONObject data;

    public ModelList(Class<T> modelClass, JSONObject data) throws Exception {
        this.data = data;
        Constructor<T> constructor = modelClass.getConstructor(JSONObject.class);
        JSONArray array = data.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            list.add(constructor.newInstance(array.getJSONObject(i)));
        }
    }

    public List<T> getList() {
        return list;
    }

    /**
     * The whole reply as received, e.g. {"list":[...]}.
     */
    @Override
    public String toString() {
        return data.toString();
    }
}
