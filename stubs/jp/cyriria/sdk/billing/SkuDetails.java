// Stand-in for the Google Play billing helper's SkuDetails: the store's listing of one sku.
package jp.cyriria.sdk.billing;

public class SkuDetails {
	private final String sku;
	private final String price;

	/** The stand-in store prices each sku from its id, between 100 and 5000 yen. */
	SkuDetails(String sku) {
		this.sku = sku;
		this.price = "¥" + 100 * (1 + Math.floorMod(sku.hashCode(), 50));
	}

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "SkuDetails: " + sku + " " + price;
	}
}
