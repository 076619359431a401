// Stand-in for the Google Play billing helper IabHelper, acting as the store itself: setup
// succeeds, queries list every asked sku, and the purchase flow answers at once, unpaid unless a
// test sets paid. Paid purchases are held, process-wide, until consumed.
package jp.cyriria.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** Tests only: when true the purchase flow is paid, otherwise the user cancels it. */
	public static boolean paid = false;

	/** Tests only: when set, a paid purchase carries this developer payload, not the one asked for. */
	public static String forgedPayload;

	/** Purchases the store holds until they are consumed, keyed by sku. */
	private static final Map<String, Purchase> held = new LinkedHashMap<String, Purchase>();

	private final String packageName;
	private boolean debugLogging = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context context, String base64PublicKey) {
		packageName = context.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Setup for " + packageName);
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				inventory.addSkuDetails(sku, new SkuDetails(sku));
			}
		}
		synchronized (held) {
			for (Purchase purchase : held.values()) {
				inventory.addPurchase(purchase);
			}
		}
		logDebug("Inventory query for " + moreSkus);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase flow for " + sku + (paid ? ": paid" : ": not paid"));
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		Purchase purchase;
		synchronized (held) {
			if (held.containsKey(sku)) {
				purchase = null;
			} else {
				purchase = new Purchase(packageName, sku, forgedPayload != null ? forgedPayload : extraData);
				held.put(sku, purchase);
			}
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	/** The purchase flow answers without a store activity, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	public void dispose() {
		logDebug("Disposed");
	}

	private IabResult consume(Purchase purchase) {
		synchronized (held) {
			Purchase owned = held.get(purchase.getSku());
			if (owned == null || !owned.getToken().equals(purchase.getToken())) {
				return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
			}
			held.remove(purchase.getSku());
		}
		logDebug("Consumed " + purchase.getSku());
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}

	private void logDebug(String msg) {
		if (debugLogging) Log.d("IabHelper", msg);
	}
}
