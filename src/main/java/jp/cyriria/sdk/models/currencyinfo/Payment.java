package jp.cyriria.sdk.models.currencyinfo;

import jp.cyriria.sdk.models.Model;

import org.json.JSONObject;

/**
 * The payment part of a CurrencyInfo; kept only as its JSON.
 */
public class Payment extends Model {

    public Payment(JSONObject data) {
        super(data);
    }
}
