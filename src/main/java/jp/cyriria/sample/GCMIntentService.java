/*
 * Notification service subclass whose big-picture image hook always returns null, while
 * notification generation passes its context, message and JSON straight to the base class.
 */
package jp.cyriria.sample;

import android.content.Context;
import android.graphics.Bitmap;

import jp.cyriria.sdk.unity.services.CyririaUnityGCMIntentService;

import org.json.JSONObject;

public class GCMIntentService extends CyririaUnityGCMIntentService {

	@Override
	protected Bitmap getBigpictureImage(JSONObject cyririaJsonObject){
		return null;
	}
	
	@Override
	public void generateNotification(Context context, String message, JSONObject cyririaJsonObject) {
		super.generateNotification(context, message, cyririaJsonObject);
	}
	
}
