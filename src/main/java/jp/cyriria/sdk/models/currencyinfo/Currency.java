package jp.cyriria.sdk.models.currencyinfo;

import jp.cyriria.sdk.models.Model;

import org.json.JSONObject;

/**
 * The currency part of a CurrencyInfo; kept only as its JSON.
 */
public class Currency extends Model {

    public Currency(JSONObject data) {
        super(data);
    }
}
