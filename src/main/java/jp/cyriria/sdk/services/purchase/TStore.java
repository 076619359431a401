/*
 * Connects the app's product catalog and deposit server to the IapPlugin payment plugin. init
 * loads products from productService, caches them in productList and the products map, then sends
 * an item authorization command to the plugin. create opens a server deposit and then sends a
 * payment request; a successful payment goes through onPaymentResponse to deposit, which reports
 * to the handler that create stored in pcHandler. create relies on a successful init, because
 * getProductName and onPaymentResponse read the products map. Plugin results are posted through
 * callBackHandler, and onDestroy exits whichever plugin instance was obtained last.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.skplanet.dev.guide.helper.CommandBuilder;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.PurchaseService;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.ProductService;
import jp.cyriria.sdk.web.services.TransactionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope, so init, create and the deposit callbacks all share one products map, plugin
 * and pending handler.
 */
@EBean(scope = Scope.Singleton)
public class TStore implements IPurchaseService {

    private final String TAG = "TStore";

    private final String API_VERSION = "1";
    private final String ENV_DEVELOPMENT = "development";
    private final String ENV_RELEASE = "release";

    /**
     * Compared with response.result.code from the plugin's JSON reply; any code other than these
     * two is handled as a failure in create.
     */
    private final String CODE_SUCCESS = "0000"; // success
    private final String CODE_CANCEL = "9100"; // cancel

    /**
     * Obtained with the application context in init and again with the purchasing Activity in
     * create; onDestroy calls exit on whichever was assigned last.
     */
    private IapPlugin mPlugin;

    @RootContext
    protected Context context;

    @Bean
    ProductService productService;

    @Bean
    TransactionService transactionService;

    @Bean(Platform.class)
    Platform platform;

    /**
     * Set by create and read only by the deposit callbacks, so a second create before an earlier
     * deposit finishes sends both results to the newer handler.
     */
    private PurchaseCreateHandler pcHandler;
    /**
     * Keyed by productId and filled in the product search success callback; it stays null until
     * init succeeds.
     */
    private HashMap<String, Product> products;
    /**
     * Same list that filled products, returned as is by getProductList.
     */
    private ModelList<Product> productList; // Cache

    private final CommandBuilder mBuilder = new CommandBuilder();

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructed this
     * bean; plugin callbacks reach the handlers through these posts.
     */
    private final Handler callBackHandler = new Handler();

    /**
     * Example: a bridge mode equal to Platform.MODE_PRODUCTION selects "release", and any other
     * mode selects "development".
     */
    private String getPluginMode() {
        return (platform.getBridgeMode().equals(Platform.MODE_PRODUCTION)) ? ENV_RELEASE : ENV_DEVELOPMENT;
    }

    @Override
    public void init(final LoadProductsHandler loadProductsHandler) {

        // Obtain the plugin for the current environment
        mPlugin = IapPlugin.getPlugin(context, getPluginMode());

        final TStore store = this;

        // The product search runs first; the plugin is only asked about items once the server's
        // list is known.
        productService.search(new ListHttpResponseHandler<Product>() {

            @Override
            public void onSuccess(ModelList<Product> list) {

                store.productList = list;

                // 初期か処理
                final ArrayList<String> productIds = new ArrayList<String>();
                // A fresh map replaces any earlier one, so calling init again drops products that
                // are no longer on the server.
                products = new HashMap<String, Product>();

                // Sized to the list so the loop below fills every slot in the same order as
                // productIds.
                String[] mProductIds = new String[list.getList().size()];

                int index = 0;
                for (Product p : list.getList()) {
                    productIds.add(p.productId);
                    products.put(p.productId, p);

                    mProductIds[index++] = p.productId;
                }

                // One authorization command covers every product id from the server, for example
                // three ids make one request rather than three.
                final String json = mBuilder.authItem(
                        platform.getTstoreAppId(),
                        mProductIds);

                mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {

                    @Override
                    public void onResponse(final IapResponse data) {

                        // A null reply or one with zero content length is reported as error 21204
                        // and nothing is parsed.
                        if (data == null || data.getContentLength() == 0) {
                            callBackHandler.post(new Runnable() {
                                public void run() {
                                    loadProductsHandler.onFailure(new SYError(
                                            21204,
                                            "Unusual error"));
                                }
                            });
                            return;
                        }

                        //JSON Parse

                        final Response response = ConverterFactory.getConverter()
                                .fromJson(data.getContentToString());

                        //成功的
                        if (response.result.code.equals(CODE_SUCCESS)) {
                            // Only the success code posts the products map to the caller.
                            callBackHandler.post(new Runnable() {
                                public void run() {
                                    loadProductsHandler.onSuccess(products);
                                }
                            });

                        }

                    }

                    @Override
                    public void onError(String reqid, String errcode, final String errmsg) {
                        callBackHandler.post(new Runnable() {
                            public void run() {
                                loadProductsHandler.onFailure(new SYError(
                                        21204,
                                        errmsg));
                            }
                        });
                    }

                });

            }

            // This failure is passed on directly instead of through callBackHandler, and only when
            // a handler was supplied.
            @Override
            public void onFailure(SYError error) {
                if (loadProductsHandler != null) {
                    loadProductsHandler.onFailure(error);
                }
            }
        });

    }

    @Override
    public ModelList<Product> getProductList() {
        return productList;
    }

    /**
     * Returns an empty string for an id that is not in the map; products must already be filled by
     * init or this line throws on a null map.
     */
    private String getProductName(String productId) {
        Product p = products.get(productId);
        return p != null ? p.name : "";
    }

    @Override
    public void create(final Activity activity, final String productId,
            final PurchaseCreateHandler purchaseCreateHandler) {

        // Activityを持つインスタンスを取得します。購入処理の実行時にはあらためて必要になります。
        mPlugin = IapPlugin.getPlugin(activity, getPluginMode());

        // Kept for deposit, which reports the final outcome after the payment completes.
        pcHandler = purchaseCreateHandler;

        // The server deposit is opened before any payment, so its deposit_id can later be tied to
        // the plugin's transaction id.
        transactionService.startDeposit(platform.getGuid(), productId,
                new ModelHttpResponseHandler<Deposit>() {

                    @Override
                    public void onSuccess(final Deposit model) {

                        // The payment parameters carry the app id, the product id and the cached
                        // display name of that product.
                        final ParamsBuilder pb = new ParamsBuilder();
                        pb.put("appid", platform.getTstoreAppId()).put("product_id", productId).put(
                                "product_name", getProductName(productId));
                        pb.put("1", "1");

                        final String parameter = pb.build();

                        mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

                            @Override
                            public void onResponse(final IapResponse data) {

                                // Same guard as in init, reported as error 21205: no reply or an
                                // empty one ends the purchase here.
                                if (data == null || !(data.getContentLength() > 0)) {
                                    callBackHandler.post(new Runnable() {
                                        public void run() {
                                            purchaseCreateHandler.onFailure(new SYError(
                                                    21205,
                                                    "Unusual error"));
                                        }
                                    });
                                    return;
                                }

                                final Response response = ConverterFactory.getConverter()
                                        .fromJson(data.getContentToString());

                                // A reply that could not be converted is reported as failure, like
                                // an empty one.
                                if (response == null) {
                                    callBackHandler.post(new Runnable() {
                                        public void run() {
                                            purchaseCreateHandler.onFailure(new SYError(
                                                    21205,
                                                    "Unusual error"));
                                        }
                                    });
                                } else {
                                    // Cancel code goes to onCancel, any other non-success code to
                                    // a failure, and only the success code continues to
                                    // onPaymentResponse with the raw reply and the opened Deposit.
                                    if (response.result.code.equals(CODE_CANCEL)) {

                                        callBackHandler.post(new Runnable() {
                                            public void run() {
                                                purchaseCreateHandler.onCancel();
                                            }
                                        });

                                    } else if (!response.result.code
                                            .equals(CODE_SUCCESS)) {
                                        callBackHandler.post(new Runnable() {
                                            public void run() {
                                                purchaseCreateHandler
                                                        .onFailure(new SYError(
                                                                21205,
                                                                "Failed to request to purchase a item"));
                                            }
                                        });

                                    } else {
                                        // The raw reply is passed along because onPaymentResponse
                                        // parses it again to read the receipt, txid and product
                                        // id.
                                        onPaymentResponse(data, model);
                                    }

                                }

                            }

                            @Override
                            public void onError(String reqid, String errcode, final String errmsg) {

                                callBackHandler.post(new Runnable() {
                                    public void run() {
                                        purchaseCreateHandler.onFailure(new SYError(
                                                21205,
                                                errmsg));
                                    }
                                });

                            }

                        });

                    }

                    @Override
                    public void onFailure(SYError error) {

                        // Server failures when opening the deposit go straight to the caller
                        // without a post.
                        purchaseCreateHandler.onFailure(error);

                    }
                });

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for every request, so callers treat each result as handled.
        return true;
    }

    /**
     * Reads result.receipt, result.txid and the id of the first entry in result.product; only a
     * product found in the map with type "consumable" is saved and sent to deposit, any other
     * reply ends here without a callback.
     */
    private void onPaymentResponse(final IapResponse data, final Deposit model) {

        JSONObject obj;
        try {
            obj = new JSONObject(data.getContentToString());
            JSONObject result = obj.getJSONObject("result");
            JSONObject product = result.getJSONArray("product").getJSONObject(0);

            String receipt = result.getString("receipt");
            String txid = result.getString("txid");

            String productId = product.getString("id");

            if (products.containsKey(productId)) {
                Product p = products.get(productId);

                if (p.type.equals("consumable")) {

                    // Save the information
                    PurchaseService.SaveTransaction(context, txid, model.deposit_id);

                    // Deposit to server
                    deposit(txid, productId, model.deposit_id, receipt);

                }
            }

        } catch (final JSONException e) {
            // A malformed reply is only printed; no handler is told.
            e.printStackTrace();
        }

    }

    /**
     * Sends the plugin receipt to the server tagged "Tstore", with the platform GUID and the
     * deposit id from create, then reports the credited CurrencyInfo or the error to pcHandler.
     */
    private void deposit(String transactionId, String productId, String depositId, String receipt) {

        final TStore store = this;

        transactionService
                .createDepositByReceipt(
                        platform.getGuid(),
                        transactionId,
                        productId,
                        depositId,
                        receipt,
                        null,
                        null,
                        "Tstore",
                        new ModelHttpResponseHandler<CurrencyInfo>() {

                            @Override
                            public void onSuccess(final CurrencyInfo model) {

                                // Mark the transaction as completed
                                PurchaseService.MarkPurchaseAsCompleted(context, transactionId);

                                callBackHandler.post(new Runnable() {
                                    public void run() {
                                        store.pcHandler.onSuccess(model);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final SYError error) {

                                // Mark the transaction as completed on error code 10405 as well
                                if (error.getCode() == 10405)
                                    PurchaseService.MarkPurchaseAsCompleted(context, transactionId);

                                // The failure reaches the stored purchase handler whether or not
                                // the transaction was marked completed.
                                callBackHandler.post(new Runnable() {
                                    public void run() {
                                        store.pcHandler.onFailure(error);
                                    }
                                });

                            }
                        });

    }


    @Override
    public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> pls) {
        // Returns null for any input.
        return null;
    }

    @Override
    public void resumePendingList(PurchaseCreateHandler pch) {
    }

    /**
     * Releases the plugin only if init or create obtained one.
     */
    @Override
    public void onDestroy() {
        // リソースを開放するので、プラグインの exit()メソッドを呼び出します。
        if (mPlugin != null) {
            mPlugin.exit();
        }
    }
}
