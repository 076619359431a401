// Stand-in for the T store IAP plugin: commands are answered from the product ids they ask about,
// and every payment is answered as cancelled by the user (unpaid).
package com.skplanet.dodo;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
    private static final String TAG = "IapPlugin";
    private static final String CODE_SUCCESS = "0000";
    private static final String CODE_CANCEL = "9100";

    private final String mode;

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    /**
     * Answers {"method", "result": {"code", "message", "product": [{"id"}, ...]}} with one product
     * per id in the command's param.product_id.
     */
    public void sendCommandRequest(String json, RequestCallback callback) {
        Log.d(TAG, mode + " command " + json);
        try {
            JSONObject command = new JSONObject(json);
            JSONArray ids = command.getJSONObject("param").getJSONArray("product_id");
            JSONArray products = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                products.put(new JSONObject().put("id", ids.getString(i)));
            }
            JSONObject result = new JSONObject().put("code", CODE_SUCCESS).put("message", "success").put("product", products);
            callback.onResponse(new IapResponse(new JSONObject().put("method", command.getString("method"))
                    .put("result", result).toString()));
        } catch (JSONException e) {
            callback.onError(UUID.randomUUID().toString(), "invalid_command", e.getMessage());
        }
    }

    /** Answers {"result": {"code": "9100", "message"}}: the payment was not made. */
    public void sendPaymentRequest(String param, RequestCallback callback) {
        Log.d(TAG, mode + " payment " + param);
        try {
            JSONObject result = new JSONObject().put("code", CODE_CANCEL).put("message", "Payment cancelled");
            callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void exit() {
        Log.d(TAG, mode + " exit");
    }
}
