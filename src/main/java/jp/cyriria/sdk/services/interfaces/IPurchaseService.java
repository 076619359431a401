/*
 * Contract for in-app purchasing: init reports a map of products or an SYError, and create starts
 * a purchase of a SKU from an Activity. resumePendingList takes the same create handler, which
 * reports cancel, failure or a CurrencyInfo. Hosts pass Activity results through onActivityResult,
 * which returns a boolean, and call onDestroy when done.
 */
package jp.cyriria.sdk.services.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;

public interface IPurchaseService  {

	public interface LoadProductsHandler {
		void onFailure(SYError error);
		void onSuccess(HashMap<String, Product> products);
	}

	public interface PurchaseCreateHandler {
		void onCancel();
		void onFailure(SYError error);
		void onSuccess(CurrencyInfo model);
	}

	void init(LoadProductsHandler handler);

	ModelList<Product> getProductList();

	void create(Activity activity, String sku, PurchaseCreateHandler handler);

	void onDestroy();

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> list);

	void resumePendingList(PurchaseCreateHandler purchaseCreateHandler);


}
