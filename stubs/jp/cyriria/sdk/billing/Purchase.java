// Stand-in for the Google Play billing helper's Purchase: one order as the store reports it, with
// the order's JSON and a signature over it.
package jp.cyriria.sdk.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final String token;
	private final String originalJson;
	private final String signature;

	Purchase(String packageName, String sku, String developerPayload) {
		this.orderId = "order." + UUID.randomUUID();
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.token = UUID.randomUUID().toString();
		try {
			this.originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			// The signature is an unkeyed SHA-256 digest of the JSON, not the RSA signature Google
			// Play supplies, so a check against the app's public key would reject it.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			this.signature = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (JSONException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
