/*
 * Routes in-app purchase calls to one of two store back ends, chosen by the store value in the
 * Platform config: "googleplay" or "tstore". When the store matches neither, the methods that take
 * a handler report SYError 21002 to it, getProductList returns null, onActivityResult returns true
 * and onDestroy does nothing. Static helpers keep a request-code counter and two SharedPreferences
 * files: one maps store order IDs to transaction IDs, the other marks item IDs as completed.
 */
package jp.cyriria.sdk.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.services.purchase.GooglePlay;
import jp.cyriria.sdk.services.purchase.TStore;

@EBean(scope = Scope.Singleton)
public class PurchaseService implements IPurchaseService {
    private final String TAG = "Purchase";

    public static final String CONSUMABLE_DEPOSIT_LOG = "consumable_deposit_log";
    public static final String CompletedPurchasesKey = "purchase_completed";
    /**
     * Counter for activity request codes shared across the process. It starts at 1, so the first
     * GetRequestCode call returns 2.
     */
    static int requestCode = 1;

    @Bean(Platform.class)
    Platform platform;

    @Bean(GooglePlay.class)
    IPurchaseService googlePlay;

    @Bean(TStore.class)
    IPurchaseService tStore;

    @Override
    public void init(LoadProductsHandler handler) {
        if(platform.getStore().equals("googleplay")) {
            googlePlay.init(handler);
        } else if (platform.getStore().equals("tstore")) {
            tStore.init(handler);
        } else {
            String message = "The \"platform\" ConfigValue is invalid";
            handler.onFailure(new SYError(21002, message));
            Log.e(TAG, message);
        }
    }

    @Override
    public ModelList<Product> getProductList() {
        if (platform.getStore().equals("googleplay")) {
            return googlePlay.getProductList();
        } else if (platform.getStore().equals("tstore")) {
            return tStore.getProductList();
        }
        return null;
    }

    @Override
    public void create(Activity activity, String productId, PurchaseCreateHandler handler) {
        if(platform.getStore().equals("googleplay")) {
            googlePlay.create(activity, productId, handler);
        } else if (platform.getStore().equals("tstore")) {
            tStore.create(activity, productId, handler);
        } else {
            String message = "The \"platform\" ConfigValue is invalid";
            handler.onFailure(new SYError(21002, message));
            Log.e(TAG, message);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(platform.getStore().equals("googleplay")) {
            return googlePlay.onActivityResult(requestCode, resultCode, data);
        } else if (platform.getStore().equals("tstore")) {
            return tStore.onActivityResult(requestCode, resultCode, data);
        }
        // With an unknown store the activity result is reported as handled.
        return true;
    }

    @Override
    public void resumePendingList(PurchaseCreateHandler handler) {
        if(platform.getStore().equals("googleplay")) {
            googlePlay.resumePendingList(handler);
        } else if (platform.getStore().equals("tstore")) {
            tStore.resumePendingList(handler);
        } else {
            String message = "The \"platform\" ConfigValue is invalid";
            handler.onFailure(new SYError(21002, message));
            Log.e(TAG, message);
        }
    }

    @Override
    public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> products) {
        ArrayList<Product> consumable = new ArrayList<Product>();
        ArrayList<Product> nocConsumable = new ArrayList<Product>();
        ArrayList<Product> subscription = new ArrayList<Product>();

        Iterator<Product> i = products.values().iterator();
        while(i.hasNext()) {
            Product product = i.next();
            if("consumable".equals(product.type)){
                consumable.add(product);
            } else if("non-consumable".equals(product.type)){
                nocConsumable.add(product);
            } else if ("subscription".equals(product.type)) {
                subscription.add(product);
            }
        }

        HashMap<String, ArrayList<Product>> managedProduct = new HashMap<String, ArrayList<Product>>();
        managedProduct.put("consumable", consumable);
        managedProduct.put("non-consumable", nocConsumable);
        managedProduct.put("subscription", subscription);
        return managedProduct;
    }

    @Override
    public void onDestroy() {
        if(platform.getStore().equals("googleplay")) {
            googlePlay.onDestroy();
        } else if (platform.getStore().equals("tstore")) {
            tStore.onDestroy();
        }
    }

    /**
     * Increments before returning, so successive calls give 2, 3, 4 and so on.
     */
    public static int GetRequestCode() {
        requestCode++;
        return requestCode;
    }

    /**
     * Records orderId mapped to cyririaTransactionId in the consumable_deposit_log file; a
     * repeated orderId overwrites the earlier ID.
     */
    public static void SaveTransaction(Context context, String orderId, String cyririaTransactionId) {
        final SharedPreferences preferences = context.getSharedPreferences(PurchaseService.CONSUMABLE_DEPOSIT_LOG, 0);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(orderId, cyririaTransactionId);
        editor.commit();
    }

    public static boolean IsPurchaseCompleted(Context context, String itemId) {
        // Only whether the key is present is checked; the stored boolean value is never read.
        final SharedPreferences preferences = context.getSharedPreferences(PurchaseService.CompletedPurchasesKey, 0);
        return preferences.contains(itemId);
    }

    /**
     * Stores true under itemId, after which IsPurchaseCompleted returns true for that ID.
     */
    public static void MarkPurchaseAsCompleted(Context context, String itemId) {
        final SharedPreferences preferences = context.getSharedPreferences(PurchaseService.CompletedPurchasesKey, 0);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(itemId, Boolean.valueOf(true));
        editor.commit();
    }
}
