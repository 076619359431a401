/*
 * Sends the outcomes of resumed purchases to the Unity PurchaseHandler object. Success goes
 * through PurchaseService.didSuccess as DidCreate, carrying the currency details.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;

class ResumePendingListHandler implements IPurchaseService.PurchaseCreateHandler {

    final ResumePendingListCommand command;

    ResumePendingListHandler(ResumePendingListCommand command) {
        this.command = command;
    }

    @Override
    public void onSuccess(CurrencyInfo model) {
        PurchaseService.didSuccess(PurchaseService.HANDLER, "DidCreate", model);
    }

    @Override
    public void onCancel() {
        // Cancel has no callback of its own here; it goes out as a failure whose message is
        // Cancelled.
        PurchaseService.didFail(PurchaseService.HANDLER, new SYError("Cancelled"));
    }

    @Override
    public void onFailure(SYError error) {
        PurchaseService.didFail(PurchaseService.HANDLER, error);
    }


}
