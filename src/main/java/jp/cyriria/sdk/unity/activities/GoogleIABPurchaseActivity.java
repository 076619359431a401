/*
 * Runs one purchase of the product named in the "productId" intent extra and reports the outcome
 * to the Unity object "PurchaseHandler". onCreate initializes PurchaseService_ and, only after
 * products load, calls create for that product. Success is sent through PurchaseService.didSuccess
 * with the CurrencyInfo, while cancel and failures go through didFail as "DidFail" messages. Every
 * path that reaches a handler finishes the activity. Activity results and destruction are
 * forwarded to the same service instance, so the service can handle its own request codes and
 * release its resources.
 */
package jp.cyriria.sdk.unity.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.PurchaseService_;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.unity.services.PurchaseService;

public class GoogleIABPurchaseActivity extends Activity {
	
	private static final String TAG = "GoogleIABPurchaseActivity";

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
	    // Locks the screen to its current orientation so a rotation during the purchase does not
	    // recreate the activity and run onCreate again.
	    Configuration config = getResources().getConfiguration();     
	    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {    
	    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {             
        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }       
	    
	    // The intent must carry extras; if it has none, getExtras returns null and this line
	    // throws.
	    final String productId = getIntent().getExtras().getString("productId");
	    Log.d (TAG, "Purchase: " + productId);
        
		final PurchaseService_ service = PurchaseService_.getInstance_(this);
		// create is called only inside the load success callback, because the purchase needs the
		// product list loaded first.
		service.init (new IPurchaseService.LoadProductsHandler() {

			@Override
			public void onSuccess(HashMap<String, Product> products) {
				
				service.create (GoogleIABPurchaseActivity.this, productId, new IPurchaseService.PurchaseCreateHandler() {

					@Override
					public void onSuccess(CurrencyInfo currencyInfo) {
						Log.d (TAG, "didSuccess " + currencyInfo.toString());
						PurchaseService.didSuccess("PurchaseHandler", "DidCreate", currencyInfo);
						GoogleIABPurchaseActivity.this.finish();
					}

					@Override
					public void onCancel() {
						Log.d (TAG, "didCancel");
						// A cancel is reported to Unity as a failure with a "Cancelled" error, not
						// as a separate message.
						didFail ("PurchaseHandler", new SYError ("Cancelled"));
						GoogleIABPurchaseActivity.this.finish();
					}

					@Override
					public void onFailure(SYError error) {
						Log.d (TAG, "didFail");
						didFail ("PurchaseHandler", error);
						GoogleIABPurchaseActivity.this.finish();
					}

		        });
				
			}

			@Override
			public void onFailure(SYError error) {
				didFail ("PurchaseHandler", error);
				GoogleIABPurchaseActivity.this.finish(); 				
			}
	        
		});
		
    }
	
	@Override
	public void onActivityResult(
	    int requestCode, 
	    int resultCode, 
	    Intent data) {
		
		PurchaseService_ service = PurchaseService_.getInstance_(this);
		
		Log.d (TAG, "onActivityResult " + requestCode + " " + resultCode);
		
		// The service reports whether the result was its own; only results it did not handle reach
		// the default implementation.
		boolean handled = service.onActivityResult(requestCode, resultCode, data);
		if (!handled) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    
	    PurchaseService_ service = PurchaseService_.getInstance_(this);
		// Lets the service release its payment resources when this activity goes away.
		service.onDestroy();

	  }

	
	/**
	 * Serializes the error with toString, or sends an empty string when the error is null.
	 */
	protected static void didFail (String handlerName, SYError error) {
		String json = "";
		if (error != null) {
			json = error.toString();
		}
		
		UnityPlayer.UnitySendMessage (handlerName, "DidFail", json);
	}
	
}
