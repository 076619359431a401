/*
 * Reports the result of a Facebook connect to the "SnsHandler" object. A connect sends a
 * {"status":"success"} result to DidConnectToFacebook. Cancel and failure go through SnsService's
 * shared DidCancel and DidFail messages.
 */
package jp.cyriria.sdk.unity.services;

import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.ISNSService;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookConnectHandler implements ISNSService.ConnectHandler {
	
	@Override
	public void onConnected() {
		// The default result is kept as the fallback, so a JSON error still sends a result instead
		// of null.
		SNSResult model = new SNSResult();
		JSONObject json = new JSONObject();
		
		try {
			json.put("status", "success");
			model = new SNSResult(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SnsService.didSuccess("SnsHandler", "DidConnectToFacebook", model);
	}

	@Override
	public void onCancel() {
		SnsService.didCancel("SnsHandler");
	}

	@Override
	public void onFailure(SYError error) {
		SnsService.didFail("SnsHandler", error);
	}
}
