/*
 * Callback for loading store products: success reports to the Unity object named by
 * PurchaseService.HANDLER with the method "DidGetProductList", and failure hands the SYError to
 * PurchaseService.didFail for the same object.
 */
package jp.cyriria.sdk.unity.services;

import java.util.HashMap;

import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.PurchaseService_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;

/**
 * Once the store is set up, sends the service's product list to PurchaseHandler.
 */
class PurchaseInitHandler implements IPurchaseService.LoadProductsHandler {

    final GetProductListCommand command;
    final PurchaseService_ service;

    PurchaseInitHandler(GetProductListCommand command, PurchaseService_ service) {
        this.command = command;
        this.service = service;
    }

    @Override
    public void onSuccess(HashMap<String, Product> products) {
        // The loaded map is ignored here; the payload is taken from the service instead.
        PurchaseService.didSuccess(PurchaseService.HANDLER, "DidGetProductList", service.getProductList());
    }

    @Override
    public void onFailure(SYError error) {
        PurchaseService.didFail(PurchaseService.HANDLER, error);
    }
}
