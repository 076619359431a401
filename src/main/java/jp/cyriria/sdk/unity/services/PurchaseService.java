/*
 * Static Unity entry points for in-app purchases. Listing products and resuming pending purchases
 * run as commands through callInThread. A purchase is started by launching
 * GoogleIABPurchaseActivity on the UI thread with the product id. didSuccess turns a CurrencyInfo
 * result into JSON and sends it to a named Unity object.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.unity.activities.GoogleIABPurchaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService extends Service {

    public static final String TAG = "PurchaseService";
    public static final String HANDLER = "PurchaseHandler";

    public static void getProductList() {
        callInThread(new GetProductListCommand());
    }

    public static void create(final String productId) {
        final Activity activity = UnityPlayer.currentActivity;
        // Starting the activity is posted to the UI thread, so create returns before the activity
        // starts.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Intent proxyStarter = new Intent(activity, GoogleIABPurchaseActivity.class);
                proxyStarter.putExtra("productId", productId);

                activity.startActivity(proxyStarter);
            }

        });
    }

    public static void resumePendingList() {
        callInThread(new ResumePendingListCommand());
    }

    public static void didSuccess(String handlerName, String method, CurrencyInfo model) {
        String json = "{}";
        // A null model sends the empty JSON object. A failed put is only logged, and the partly
        // filled object is still sent.
        if (model != null) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("operation", model.getOperation());
                obj.put("currency", model.getCurrency().getData());
                obj.put("payment", model.getPayment().getData());
                obj.put("balance", model.getBalance().getData());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            json = obj.toString();
        }

        Log.d(TAG, "didSuccess " + json);
        UnityPlayer.UnitySendMessage(handlerName, method, json);
    }
}
