/*
 * Drives the SDK's purchase flow from the Unity entry points through IabHelper and the test
 * server. Each outcome is read as the method name and JSON that reach Unity's PurchaseHandler. The
 * helpers productList and purchase start a call and collect its message; purchase also launches
 * the GoogleIABPurchaseActivity that create asked for and checks that it finishes. held lists what
 * IabHelper still keeps. The After method resets IabHelper's static switches and consumes the held
 * purchases, so no test inherits another's purchases. Every test except the IAB key one signs in
 * first.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sdk.billing.IabHelper;
import jp.cyriria.sdk.billing.Purchase;
import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.PurchaseService_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.unity.activities.GoogleIABPurchaseActivity;
import jp.cyriria.sdk.unity.services.Platform;
import jp.cyriria.sdk.unity.services.PurchaseService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PurchaseTest extends AppTestCase {

    /** The store stand-in lives for the whole run: it answers unpaid again and forgets what it holds. */
    @After
    public void storeForgets() {
        IabHelper.paid = false;
        IabHelper.forgedPayload = null;
        // The callback ignores its results; consuming what held() returns keeps a purchase left by
        // one test from reaching the next test's resume or inventory checks.
        new IabHelper(activity, null).consumeAsync(held(), (purchases, results) -> { });
    }

    @Test
    public void productListReachesUnity() throws Exception {
        signIn();
        String[] m = productList();
        assertEquals("DidGetProductList", m[0]);
        // productIds keeps the server's order, so this also checks that the list arrives in this
        // order.
        assertEquals("[coin_100, coin_500, premium]", productIds(m[1]));
    }

    @Test
    public void purchaseIsCreditedOnlyWhenPaidAndThenConsumed() throws Exception {
        signIn();
        // IabHelper.paid is still false here, so the store answers unpaid and the purchase fails
        // with code 21203 before any crediting.
        String[] m = purchase("coin_100");
        assertEquals("DidFail", m[0]);
        assertEquals(21203, new JSONObject(m[1]).getInt("code"));

        IabHelper.paid = true;
        m = purchase("coin_100");
        assertEquals("DidCreate", m[0]);
        JSONObject info = new JSONObject(m[1]);
        assertEquals("deposit", info.getString("operation"));
        assertEquals(100, info.getJSONObject("currency").getInt("amount"));
        assertEquals("coin_100", info.getJSONObject("payment").getString("product_id"));
        // One coin_100 deposit leaves a balance of 100, so the freshly signed-in user started at
        // 0.
        assertEquals(100, info.getJSONObject("balance").getInt("amount"));
        // The purchase was consumed once it was credited, so the store holds nothing afterwards.
        assertTrue(held().isEmpty());
    }

    @Test
    public void resumeDepositsPendingAndOnlyConsumesCompleted() throws Exception {
        signIn();
        IabHelper.paid = true;
        // The next receipt check is made to fail, so this purchase reports DidFail; the loop below
        // still finds it in held().
        server.failNextReceipt(false);
        assertEquals("DidFail", purchase("coin_100")[0]);
        server.failNextReceipt(false);
        assertEquals("DidFail", purchase("coin_500")[0]);
        for (Purchase p : held()) { // as if credited in an earlier session
            // The purchase is recorded as completed through the native PurchaseService, so resume
            // should only consume coin_500 and not deposit it again.
            if (p.getSku().equals("coin_500")) jp.cyriria.sdk.services.PurchaseService.MarkPurchaseAsCompleted(activity, p.getOrderId());
        }

        // The product list is fetched before each resume in these tests.
        assertEquals("DidGetProductList", productList()[0]);
        PurchaseService.resumePendingList();
        // Resume reports its one deposit as a single PurchaseHandler message.
        String[] m = unityMessage("PurchaseHandler");
        assertEquals("DidCreate", m[0]);
        assertEquals("coin_100", new JSONObject(m[1]).getJSONObject("payment").getString("product_id"));
        assertTrue(held().isEmpty());
        // The balance is 100, not 100 + 500 = 600: coin_500 was consumed without a second deposit.
        assertEquals(100, balance(Platform.getGuid()));
    }

    @Test
    public void tStoreLoadsProductsAndAnswersUnpaidAsCancel() throws Exception {
        // The store is switched before sign-in, so the whole flow runs against tstore.
        config().store = "tstore";
        signIn();
        String[] m = productList();
        assertEquals("DidGetProductList", m[0]);
        assertEquals("[coin_100, coin_500, premium]", productIds(m[1]));
        m = purchase("coin_100");
        assertEquals("DidFail", m[0]);
        // Unlike the Google store case, where an unpaid purchase fails with code 21203, tstore
        // reports an unpaid purchase as Cancelled.
        assertEquals("Cancelled", new JSONObject(m[1]).getString("message"));
    }

    @Test
    public void canRequestNeedsLoadedInventoryAndAConsumableKnownProduct() throws Exception {
        signIn();
        // A one-slot array lets the anonymous handler hand the error back to the test method.
        final SYError[] error = new SYError[1];
        PurchaseService_.getInstance_(activity).create(activity, "coin_100", new IPurchaseService.PurchaseCreateHandler() {
            public void onCancel() { }
            public void onFailure(SYError e) { error[0] = e; }
            public void onSuccess(CurrencyInfo model) { }
        });
        // No product list has been fetched in this test yet, so create reports 21000. The
        // assertion reads error[0] right after create, so the failure must have arrived before
        // create returned.
        assertEquals(21000, error[0].getCode());
        assertEquals(21001, new JSONObject(purchase("nothing")[1]).getInt("code"));
        // premium is in the product list, yet it reports the same 21001 as an id the list lacks.
        assertEquals(21001, new JSONObject(purchase("premium")[1]).getInt("code"));
    }

    @Test
    public void onlyTheDepositsOwnPurchaseIsCreditedAndOnlyOnce() throws Exception {
        signIn();
        IabHelper.paid = true;
        // This time coin_100 still reports DidFail, but the balance check at the end shows its
        // deposit counted.
        server.failNextReceipt(true);
        assertEquals("DidFail", purchase("coin_100")[0]);
        // With a payload that does not match, the store's answer fails the authenticity check and
        // the purchase reports 21203.
        IabHelper.forgedPayload = "forged";
        String[] m = purchase("coin_500");
        assertEquals(21203, new JSONObject(m[1]).getInt("code"));
        assertTrue(m[1].contains("Authenticity verification failed"));
        IabHelper.forgedPayload = null;

        assertEquals("DidGetProductList", productList()[0]);
        PurchaseService.resumePendingList();
        m = unityMessage("PurchaseHandler");
        assertEquals("DidFail", m[0]);
        // The resumed coin_100 was already credited, so resume reports 10405 instead of depositing
        // it again.
        assertEquals(10405, new JSONObject(m[1]).getInt("code"));
        assertEquals(1, held().size());
        assertEquals("coin_500", held().get(0).getSku());
        // 100 means coin_100 was counted exactly once and coin_500 not at all; coin_500 stays held
        // because it never passed verification.
        assertEquals(100, balance(Platform.getGuid()));
    }

    @Test
    public void purchaseNeedsTheIabKeyAndAKnownStore() throws Exception {
        Platform.setGoogleIABKey(null);
        String[] m = productList();
        assertEquals("DidFail", m[0]);
        // Without a key, the product list fails before any store is contacted.
        assertEquals("Google IAB Key is not set", new JSONObject(m[1]).getString("message"));

        Platform.setGoogleIABKey("");
        config().store = "amazon";
        // Once a key is set, the unknown store name gives 21002 for the product list, for purchase
        // and for resume.
        assertEquals(21002, new JSONObject(productList()[1]).getInt("code"));
        assertEquals(21002, new JSONObject(purchase("coin_100")[1]).getInt("code"));
        PurchaseService.resumePendingList();
        assertEquals(21002, new JSONObject(unityMessage("PurchaseHandler")[1]).getInt("code"));
    }

    private String[] productList() throws Exception {
        // The request ends in a PurchaseHandler message, which the helper returns as its name and
        // JSON text.
        PurchaseService.getProductList();
        return unityMessage("PurchaseHandler");
    }

    private static String productIds(String list) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Collects product_id from each entry of "list" in order, and the List's toString gives
        // the "[a, b]" form the tests compare against.
        JSONArray products = new JSONObject(list).getJSONArray("list");
        for (int i = 0; i < products.length(); i++) ids.add(products.getJSONObject(i).getString("product_id"));
        return ids.toString();
    }

    /** Runs the purchase activity that Unity's create starts, until it reports and finishes. */
    private String[] purchase(String productId) throws Exception {
        PurchaseService.create(productId);
        // create only starts an activity. Robolectric builds that activity from the intent it was
        // started with, and setup runs it through create, start and resume so the purchase runs.
        ActivityController<GoogleIABPurchaseActivity> purchase = Robolectric.buildActivity(
                GoogleIABPurchaseActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        String[] m = unityMessage("PurchaseHandler");
        // The activity must finish by itself once it has reported.
        assertTrue(purchase.get().isFinishing());
        // Destroying it keeps one purchase activity from outliving the call that started it.
        purchase.destroy();
        return m;
    }

    /** What the store holds. */
    private List<Purchase> held() {
        List<Purchase> held = new ArrayList<Purchase>();
        // An empty SKU list queries only what the store holds. held is returned right after this
        // call, so its contents come from a listener that has already run by then.
        new IabHelper(activity, null).queryInventoryAsync(false, new ArrayList<String>(),
                (result, inventory) -> held.addAll(inventory.getAllPurchases()));
        return held;
    }
}
