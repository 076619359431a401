/*
 * Command that initializes the purchase service. If the platform has no Google IAB key, it reports
 * a failure to PurchaseHandler instead.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.PurchaseService_;

class GetProductListCommand implements ServiceCommand {

    @Override
    public void execute() {
        Activity activity = UnityPlayer.currentActivity;

        Platform_ platform = Platform_.getInstance_(activity);

        String key = platform.getGoogleIABKey();
        // Only null counts as unset; an empty key string passes this check.
        if ( key == null ) {
            PurchaseService.didFail(PurchaseService.HANDLER, new SYError("Google IAB Key is not set"));
        } else {
            PurchaseService_ service = PurchaseService_.getInstance_(activity);
            service.init(new PurchaseInitHandler(this, service));
        }
    }

}
