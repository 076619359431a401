/*
 * Drives a user's currency payments under /v1/users/{guid}/payment: starting a deposit, depositing
 * from a store receipt, depositing for free by item, and withdrawing currency. Each operation has
 * a raw overload that builds the path and form parameters and POSTs them through the injected
 * client. Each also has a typed overload that wraps the caller's ModelHttpResponseHandler in an
 * anonymous CustomJsonHttpResponseHandler and delegates to it. startDeposit yields a Deposit
 * model. The other three parse one reply shape, an object holding operation, currency, payment and
 * balance, into a CurrencyInfo. Arrays, parse errors and transport failures reach the caller as
 * SYError.
 */
package jp.cyriria.sdk.web.services;

import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.Balance;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.currencyinfo.Currency;
import jp.cyriria.sdk.models.currencyinfo.Payment;
import jp.cyriria.sdk.web.CustomJsonHttpResponseHandler;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.IHttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

@EBean(scope = Scope.Singleton)
public class TransactionService {
    /**
     * Fixed log_from value sent with every withdrawal. Callers cannot override it.
     */
    private static final String LogFromPayment = "payment";

    public static final String GooglePlay = "GooglePlay";
    public static final String Tstore = "Tstore";

    /**
     * Injected singleton-scoped HTTP client that carries all four payment requests.
     */
    @Bean(HttpClient.class)
    protected IHttpClient client;

    public void startDeposit(String guid, String productId, final CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/payment/deposit/start";

        Map<String, String> parameters = new HashMap<String, String>();
        // product_id is the only parameter. The typed overload parses the reply into a Deposit.
        parameters.put("product_id", productId);

        Map<String, String> headers = null;

        // リクエスト
        this.client.post(null, path, parameters, headers, responseHandler);
    }

    public void startDeposit(String guid, String productId, final ModelHttpResponseHandler<Deposit> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A parse error, or an exception thrown by the caller's onSuccess, is caught
                    // and reported with code 20003 and the raw body.
                    Deposit model = new Deposit(response);
                    responseHandler.onSuccess(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(20003, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array reply is rejected with the same code 20003.
                responseHandler.onFailure(new SYError(20003, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.startDeposit(guid, productId, internalHandler);
    }

    public void withdrawalCurrency(String guid, int amount, String productName, String orderId, final CustomJsonHttpResponseHandler responseHandler) {
        // For example, guid "u1" gives /v1/users/u1/payment/withdrawal/currency.
        String path = "/v1/users/" + guid + "/payment/withdrawal/currency";

        Map<String, String> parameters = new HashMap<String, String>();
        // amount is sent as its decimal string, so 150 becomes "150". Zero or negative values are
        // sent as-is, with no check here.
        parameters.put("amount",       String.valueOf(amount));
        parameters.put("product_name", productName);
        parameters.put("order_id",     orderId);
        parameters.put("log_from",     TransactionService.LogFromPayment);

        Map<String, String> headers = null;

        // リクエスト
        this.client.post(null, path, parameters, headers, responseHandler);
    }

    public void withdrawalCurrency(String guid, int amount, String productName, String orderId, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString and getJSONObject throw JSONException if operation or any of the
                    // three sections is missing, or if a section is not an object. That lands in
                    // the catch and becomes a 20003 failure, so the caller never gets a partial
                    // CurrencyInfo.
                    String operation = response.getString("operation");

                    JSONObject currencyJson = response.getJSONObject("currency");
                    JSONObject paymentJson = response.getJSONObject("payment");
                    JSONObject balanceJson = response.getJSONObject("balance");

                    // Each section is parsed into its own model before CurrencyInfo is assembled
                    // from all four parts. A failure in any one of them aborts the whole success
                    // path.
                    Currency currency = new Currency(currencyJson);
                    Payment payment = new Payment(paymentJson);
                    Balance balance = new Balance(balanceJson);

                    CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);

                    // The full response object is also stored on the model through setData after
                    // construction.
                    model.setData(response);
                    responseHandler.onSuccess(model);

                } catch (Exception e) {
                    // The stack trace is printed, then the caller is notified with code 20003 and
                    // the body.
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(20003, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onFailure(new SYError(20003, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.withdrawalCurrency(guid, amount, productName, orderId, internalHandler);
    }

    public void createDepositByFree(String guid, String itemId, final CustomJsonHttpResponseHandler responseHandler) {
        String path = "/v1/users/" + guid + "/payment/deposit/free";

        Map<String, String> parameters = new HashMap<String, String>();
        // Only item_id is sent. This request carries no receipt, order or store data.
        parameters.put("item_id", itemId);

        Map<String, String> headers = null;

        // リクエスト
        this.client.post(null, path, parameters, headers, responseHandler);
    }

    public void createDepositByFree(String guid, String itemId, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Parses the same four-part reply shape as withdrawalCurrency, with the same
                    // all-or-nothing failure handling.
                    String operation = response.getString("operation");

                    JSONObject currencyJson = response.getJSONObject("currency");
                    JSONObject paymentJson = response.getJSONObject("payment");
                    JSONObject balanceJson = response.getJSONObject("balance");

                    Currency currency = new Currency(currencyJson);
                    Payment payment = new Payment(paymentJson);
                    Balance balance = new Balance(balanceJson);

                    CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);

                    // As with withdrawals, the whole response is stored on the model before the
                    // caller's onSuccess runs.
                    model.setData(response);
                    responseHandler.onSuccess(model);

                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.onFailure(new SYError(20003, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onFailure(new SYError(20003, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        this.createDepositByFree(guid, itemId, internalHandler);
    }

    public void createDepositByReceipt(String guid, String orderId, String productId, String depositId, String receipt, String signature, String payload, String store, final CustomJsonHttpResponseHandler responseHandler) {
        // For example, guid "u1" gives /v1/users/u1/payment/deposit/receipt.
        String path = "/v1/users/" + guid + "/payment/deposit/receipt";

        Map<String, String> parameters = new HashMap<String, String>();

        // All seven values are sent. A null argument is put into the map unchanged.
        parameters.put("order_id",   orderId);
        parameters.put("product_id", productId);
        parameters.put("deposit_id", depositId);
        parameters.put("receipt",    receipt);
        parameters.put("signature",  signature);
        parameters.put("store",      store);
        parameters.put("payload",    payload);

        Log.d("TransactionService", "createDepositByReceipt parameters");

        // 値にはレシートや署名が含まれるためキーのみ出力する
        for (String key : parameters.keySet()) {
            // The loop writes one debug line per key, so seven lines in all. They come in HashMap
            // iteration order, which need not match the order the keys were put in.
            Log.d("TransactionService", "キー：" + key);
        }

        // リクエスト
        this.client.post(null, path, parameters, null, responseHandler);
    }

    /**
     * The typed overload calls its second argument transactionId and passes it in the raw
     * overload's orderId position, so it is sent as order_id.
     */
    public void createDepositByReceipt(String guid, String transactionId, String productId, String depositId, String receipt, String signature, String payload, String store, final ModelHttpResponseHandler<CurrencyInfo> responseHandler) {
        CustomJsonHttpResponseHandler internalHandler = new CustomJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String operation = response.getString("operation");

                    JSONObject currencyJson = response.getJSONObject("currency");
                    JSONObject paymentJson = response.getJSONObject("payment");
                    JSONObject balanceJson = response.getJSONObject("balance");

                    Currency currency = new Currency(currencyJson);
                    Payment payment = new Payment(paymentJson);
                    Balance balance = new Balance(balanceJson);

                    // Assembled from the four parsed parts, as in the other CurrencyInfo adapters.
                    CurrencyInfo model = new CurrencyInfo(operation, currency, payment, balance);

                    model.setData(response);
                    responseHandler.onSuccess(model);

                } catch (Exception e) {
                    // This adapter reports the exception with code 20003 without printing a stack
                    // trace first. Otherwise it handles failures like the other CurrencyInfo
                    // adapters.
                    responseHandler.onFailure(new SYError(20003, e, response));
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                responseHandler.onFailure(new SYError(20003, "Should be an object", response));
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                responseHandler.onFailure(new SYError(e, response));
            }

            @Override
            public void onFailure(Throwable e, JSONArray response) {
                responseHandler.onFailure(new SYError(e, response));
            }
        };

        // Delegates to the raw overload, which logs the parameter keys and POSTs the receipt. The
        // internal handler then receives the reply.
        this.createDepositByReceipt(guid, transactionId, productId, depositId, receipt, signature, payload, store, internalHandler);
    }

}
