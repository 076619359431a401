// Stand-in for the T store sample's CommandBuilder: builds the JSON commands sent to IapPlugin.
package com.skplanet.dev.guide.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandBuilder {

    /** {"method": "auth_item", "param": {"appid", "product_id": [ids]}} */
    public String authItem(String appId, String[] productIds) {
        try {
            JSONArray ids = new JSONArray();
            for (String id : productIds) {
                ids.put(id);
            }
            JSONObject param = new JSONObject().put("appid", appId).put("product_id", ids);
            return new JSONObject().put("method", "auth_item").put("param", param).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
