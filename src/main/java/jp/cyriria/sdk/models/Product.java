package jp.cyriria.sdk.models;

import jp.cyriria.sdk.billing.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends Model {

    public String productId;
    /**
     * "consumable", "non-consumable" or "subscription".
     */
    public String type;
    public String name;
    public double payment;
    /**
     * Set by GooglePlay once the store returns details for productId; not part of the JSON.
     */
    public SkuDetails skuDetails;

    /**
     * Every key is required; a missing one throws JSONException.
     */
    public Product(JSONObject data) throws JSONException {
        super(data);
        productId = data.getString("product_id");
        type = data.getString("type");
        name = data.getString("name");
        payment = data.getDouble("payment");
    }
}
