// Stand-in for the Google Play billing helper's Inventory: sku details and owned purchases from
// one store query.
package jp.cyriria.sdk.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	void addSkuDetails(String sku, SkuDetails details) {
		skuMap.put(sku, details);
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchaseMap.values());
	}
}
