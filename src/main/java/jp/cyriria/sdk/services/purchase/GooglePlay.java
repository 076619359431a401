/*
 * Google Play billing backend for purchases, kept as one shared instance. init builds an IabHelper
 * from the platform key; after setup succeeds, refreshInventory fetches the server catalogue, and
 * loadSKProducts queries Play for those ids, keeps only products Play knows, resumes pending
 * purchases and reports the map to lpHandler. create opens a server deposit and launches the Play
 * flow with the deposit id as payload; OnIabPurchaseResponse sends consumable receipts to deposit,
 * which consumes them. Handlers, products, inventory and iabHelper are shared across callbacks, so
 * init must finish before create, and onDestroy turns later helper calls into warnings.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cyriria.sdk.billing.IabHelper;
import jp.cyriria.sdk.billing.IabResult;
import jp.cyriria.sdk.billing.Inventory;
import jp.cyriria.sdk.billing.Purchase;
import jp.cyriria.sdk.billing.SkuDetails;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.ActionLogService;
import jp.cyriria.sdk.services.ActionLogService_;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.PurchaseService;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.ProductService;
import jp.cyriria.sdk.web.services.TransactionService;

@EBean(scope = Scope.Singleton)
public class GooglePlay implements IPurchaseService {

	private final String TAG = "GooglePlay";
	@Bean(Platform.class)
    IPlatform platform;

	@Bean
	ProductService productService;

	@Bean
	TransactionService transactionService;

	@RootContext
	protected Context context;

	/**
	 * Created anew by each init call and set to null by onDestroy; loadSKProducts, canRequest,
	 * onActivityResult and both consume methods check for null and log a warning instead.
	 */
	IabHelper iabHelper;
	String googleIABKey;


	/**
	 * Full server catalogue as returned by productService, including products later dropped from
	 * the products map for lacking Play details.
	 */
	ModelList<Product> productList;

	/**
	 * Set true only after a successful Play query; canRequest refuses purchases until then, and
	 * init reuses the cached products map once it is true.
	 */
	boolean inventoryIsLoaded = false;
	/**
	 * Play inventory from the last successful query; null during a reload, which makes
	 * resumePendingList report failure.
	 */
	Inventory inventory;

	int requestCode = 1;

	/**
	 * Maps product id to Product; filled from the server list, then trimmed to ids Play has
	 * details for, and null during a reload.
	 */
	HashMap<String, Product> products;

	/**
	 * Receives catalogue results; set by init and also used by later reloads and by
	 * resumePendingList when the inventory is null.
	 */
	private LoadProductsHandler lpHandler;
	/**
	 * Receives purchase results; replaced by each create and each resumePendingList call,
	 * including with null.
	 */
	private PurchaseCreateHandler pcHandler;

	public GooglePlay() {

	}

	@Override
	public void init(final LoadProductsHandler loadProductsHandler) {
		try {

			// Assigned first so the catch below can report through it even if constructing or
			// starting the helper throws.
			lpHandler = loadProductsHandler;
			iabHelper = new IabHelper(context, platform.getGoogleIABKey());
			iabHelper.enableDebugLogging(true);
			final GooglePlay play = this;
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					// A setup failure ends the flow here, and no catalogue request is made.
					if (result.isFailure()) {
						play.lpHandler.onFailure(new SYError(21201, result.getMessage()));
						return;
					}
					// A repeated init after a successful load returns the cached map without
					// asking the server or Play again.
					if (inventoryIsLoaded) {
						play.lpHandler.onSuccess(products);
					} else {
						play.refreshInventory();
					}
				}
			});

		} catch (Exception e) {

			lpHandler.onFailure(new SYError(21201, e));
		}
	}

	@Override
	public ModelList<Product> getProductList() {
		return productList;
	}

	private void refreshInventory() {
		// Cleared before the request so canRequest rejects purchases and resumePendingList reports
		// failure until the new query finishes.
		inventoryIsLoaded = false;

		products = null;
		inventory = null;
		final GooglePlay play = this;
		productService.search(new ListHttpResponseHandler<Product>() {

			@Override
			public void onFailure(SYError error) {
				if(play.lpHandler != null)
					play.lpHandler.onFailure(error);
			}

		    @Override
		    public void onSuccess(ModelList<Product> list) {
		    	productList = list;
		    	ArrayList<String> productIds = new ArrayList<String>();
		    	products = new HashMap<String, Product>();
		    	// A duplicate product id keeps only the last product in the map.
		    	for (Product product : list.getList()) {
		    		productIds.add(product.productId);
		    		products.put(product.productId, product);
		    	}
		    	// Example: the server returns ids a and b but Play has details only for a, so b is
		    	// removed from products below while staying in productList.
		    	loadSKProducts(productIds);
		    }
		});
	}

	private void loadSKProducts(ArrayList<String> productIds) {

		final GooglePlay play = this;

		// When the helper is disposed, no lpHandler callback fires and inventoryIsLoaded stays
		// false.
		if (iabHelper == null) {
			Log.w(TAG, "IAB Helper has been disposed");
		} else {
			iabHelper.queryInventoryAsync(true, productIds,
					new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(
								IabResult result, Inventory inv) {
							if (!result.isFailure()) {
								inventory = inv;
								// Iterates a copy of the keys because entries are removed from
								// products inside the loop; removing while iterating keySet
								// directly would throw ConcurrentModificationException.
								Set<String> productIds = new HashSet<String>(products.keySet()) ;
								for (String productId : productIds) {
									Product product = products.get(productId);
									if (inventory.hasDetails(productId)) {
										SkuDetails details = inventory
												.getSkuDetails(productId);
										product.skuDetails = details;
										Log.d(TAG, "Found sku details for "
												+ productId + " with price "
												+ details.getPrice());
									} else {
										products.remove(productId);
										Log.w(TAG,
												"Sku details not found for "
														+ productId);
									}
								}
								inventoryIsLoaded = true;

								// Runs before lpHandler hears of success; passing null clears
								// pcHandler and makes every resumed deposit silent.
								play.resumePendingList(null);

								if (play.lpHandler!= null) {
									play.lpHandler .onSuccess(products);
								}
							} else {

								if (play.lpHandler != null) {
									play.lpHandler.onFailure( new SYError(21202, result.getMessage()));
								}
							}

						}
					});
		}
	}


	@Override
	public void create(final Activity activity, final String productId, PurchaseCreateHandler purchaseCreateHandler ) {
		// Stored before the checks so canRequest can report a rejection through it.
		pcHandler=purchaseCreateHandler;

		// If canRequest fails, no server deposit starts; a disposed helper makes it return false
		// without any handler call.
		boolean canRequest = canRequest(productId, true);
		if (canRequest) {
			// The request code comes from PurchaseService, not from the requestCode field.
			final int requestCode = PurchaseService.GetRequestCode();
			final GooglePlay play = this;
			transactionService.startDeposit(platform.getGuid(), productId, new ModelHttpResponseHandler<Deposit>() {
				@Override
				public void onSuccess(final Deposit model) {
					// The deposit id becomes the developer payload, which OnIabPurchaseResponse
					// compares with the returned purchase and passes on as the deposit id.
					final String payload = model.deposit_id;
					Log.e("payloadpayloadpayload", "model.deposit_id ->payload: "+model.deposit_id);

					iabHelper.launchPurchaseFlow(activity, productId, requestCode,
		                    new IabHelper.OnIabPurchaseFinishedListener() {
		                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		                	play.OnIabPurchaseResponse(model, result, purchase,payload);
		                }
		            }, payload);
				}

				@Override
				public void onFailure(SYError error) {
					Log.d(TAG, "Purchase in error: " + error.getMessage());
					play.pcHandler.onFailure(error);
				}
			});
		}
	}

	/**
	 * Checks a Play failure first, then a payload mismatch, each reported as 21203 and ending
	 * there; otherwise the purchase is added to inventory so onConsumeFinished can later erase it
	 * by SKU.
	 */
	private void OnIabPurchaseResponse(final Deposit model,IabResult result, Purchase purchase,String payload) {
		Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		if (result.isFailure()) {
			pcHandler.onFailure(new SYError(21203, result.getMessage()));
			
			return;
		}
		if (!payload.equals(purchase.getDeveloperPayload())) {
			pcHandler.onFailure(new SYError(21203, "Error purchasing. Authenticity verification failed."));
			return;
		}

		inventory.addPurchase(purchase);

		String productId = purchase.getSku();
		Product p= products.get(productId);
        ActionLogService actionLogService = ActionLogService_.getInstance_(context);
		actionLogService.logPurchase(productId, p.payment);

		// Only products whose type is exactly consumable are saved and deposited; any other type
		// gets no handler callback here.
		if (products.containsKey(productId)) {
			Product product = products.get(productId);
			if (product.type.equals("consumable")) {
				// Order id and deposit id go to PurchaseService before the server call;
				// resumePendingList later asks PurchaseService whether that order id is completed.
				PurchaseService.SaveTransaction(context, purchase.getOrderId(),
						model.deposit_id);

				deposit(purchase, model.deposit_id, true);
			}
		}
	}

	/**
	 * Checks in this order: inventory loaded, product known, product not non-consumable, helper
	 * present. The first three report 21000, 21001 and 21001 when notify is set and pcHandler
	 * exists; the last only logs.
	 */
	private boolean canRequest(String productId, boolean notify) {
		if (!inventoryIsLoaded) {
			if (notify && pcHandler != null)
				pcHandler.onFailure(new SYError(21000, "inventory was not Loaded"));
			return false;
		}
		if (!products.containsKey(productId)) {
			if (notify && pcHandler != null)
				pcHandler.onFailure(new SYError(21001, "Product " + productId + " is not in product list."));
			return false;
		}
		Product product = products.get(productId);
		if ("non-consumable".equals(product.type)) {
			if (notify && pcHandler!=null)
				pcHandler.onFailure(new SYError(21001, "Product " + productId + " is non-consumable"));
			return false;
		}
		if (iabHelper == null) {
			Log.w(TAG, "IAB Helper has been disposed");
			return false;
		}
		return true;
	}

	/**
	 * Afterwards, helper-dependent calls log a warning and return; only a new init makes a fresh
	 * helper.
	 */
	public void onDestroy() {
		if (iabHelper != null) {
			iabHelper.dispose();
		}
		iabHelper = null;
	}

	/**
	 * Returns the helper's handleActivityResult answer, or false once the helper is disposed.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
		if (iabHelper == null) {
			Log.w(TAG, "IAB Helper has been disposed");
			return false;
		}
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces pcHandler with the argument, even when it is null. Each owned purchase that
	 * canResume accepts is consumed if PurchaseService reports its order id completed; otherwise
	 * it is redeposited with its developer payload as the deposit id, and the outcome is reported
	 * only when a handler was given. Example: two owned purchases, one completed and one not, give
	 * one batch consume and one deposit. With no inventory, the failure goes to lpHandler instead.
	 */
	public void resumePendingList(PurchaseCreateHandler purchaseCreateHandler) {
		if (inventory != null) {
			this.pcHandler = purchaseCreateHandler;
			List<Purchase> purchases = inventory.getAllPurchases();
			List<Purchase> completedPurchases = new ArrayList<Purchase>();
			Log.d(TAG, "Resume " + purchases.size() + " pending purchases");

			for (Purchase purchase : purchases) {
				boolean canResume = canResume(purchase);
				if (canResume) {
					if (PurchaseService.IsPurchaseCompleted(context, purchase.getOrderId())) {
						completedPurchases.add(purchase);
					} else
						deposit(purchase, purchase.getDeveloperPayload(), purchaseCreateHandler != null);
				}
			}
			if (completedPurchases.size() > 0) {
				Log.d(TAG, "Consume " + completedPurchases.size() + " already completed purchases");
				consume(completedPurchases);
			}
		}
		else
			if (lpHandler != null)
				lpHandler.onFailure(new SYError(21000, "inventory is null"));
	}


	/**
	 * True only for purchases whose SKU is in products and whose type is not non-consumable;
	 * unknown SKUs, such as ones dropped for lacking Play details, are skipped.
	 */
	private boolean canResume(Purchase purchase) {
		String productId = purchase.getSku();
		if (products.containsKey(productId)) {
			Product product = products.get(productId);
			if ("non-consumable".equals(product.type)) {
				return false;
			} else
				return true;
		} else
			return false;
	}

	/**
	 * Sends the receipt to the server with depositId and the source GooglePlay. Success consumes
	 * the purchase, and error code 10405 also consumes it; any other failure leaves it unconsumed
	 * so a later resumePendingList can send it again. fire decides whether pcHandler hears the
	 * outcome.
	 */
	private void deposit(final Purchase purchase, String depositId, final boolean fire) {
		final GooglePlay play = this;
		transactionService.createDepositByReceipt(platform.getGuid(), purchase.getOrderId(),
				purchase.getSku(), depositId, purchase.getOriginalJson(),
				purchase.getSignature(), purchase.getDeveloperPayload(), "GooglePlay", new ModelHttpResponseHandler<CurrencyInfo>() {

			@Override
			public void onSuccess(CurrencyInfo model) {
				consume(purchase);
				if (play.pcHandler != null && fire == true)
					play.pcHandler.onSuccess(model);
			}

			@Override
			public void onFailure(SYError error) {
				if (error.getCode() == 10405) {
					consume(purchase);
				}
				if (play.pcHandler != null && fire == true)
					play.pcHandler.onFailure(error);
			}
		});
	}

	/**
	 * With the helper disposed, the purchase stays owned and its order is not marked completed.
	 */
	private void consume(Purchase purchase) {
		if (iabHelper == null) {
			Log.w(TAG, "IAB Helper has been disposed");
		} else {
			final GooglePlay play = this;
			iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					play.onConsumeFinished(purchase, result);
				}
			});
		}
	}

	private void consume(List<Purchase> purchases) {
		if (iabHelper == null) {
			Log.w(TAG, "IAB Helper has been disposed");
			return;
		} else {
			final GooglePlay play = this;
			iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
				// Results are paired with purchases by index, so results must hold at least as
				// many entries as purchases.
				public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
					int count = purchases.size();
					for (int i = 0; i < count; ++i) {
						Purchase purchase = purchases.get(i);
						IabResult result = results.get(i);
						play.onConsumeFinished(purchase, result);
					}
				}
			});
		}
	}

	/**
	 * Success erases the SKU from inventory and marks the order completed, so resumePendingList
	 * consumes it rather than redepositing it if it shows up again; a failure is only logged.
	 */
	private void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (result.isSuccess()) {
			inventory.erasePurchase(purchase.getSku());
			PurchaseService.MarkPurchaseAsCompleted(context, purchase.getOrderId());
			Log.d(TAG, "Consume succeed! " + result);
		} else {
			Log.e(TAG, "Error while consuming: " + result);
			return;
		}
	}

	@Override
	public HashMap<String, ArrayList<Product>> getProductsByManagedType(
			HashMap<String, Product> list) {
		// Returns null for any input.
		return null;
	}

}
