package jp.cyriria.sdk.unity.services;

import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {

	/**
	 * Each command gets its own new thread.
	 */
	protected static void callInThread(final ServiceCommand command) {

		Thread t = new Thread(new Runnable() {
			public void run() {
				// This gives the thread a message queue, so handlers created inside execute() can
				// post their callbacks back to it. loop() then blocks to dispatch them.
				Looper.prepare();
				command.execute();
				Looper.loop();
			}
		});
		t.start();
	}

	protected static void didSuccess(String handler, String method, Model model) {
		// A null model still reports success, with the payload "{}".
		String arg = "{}";
		if (model != null) {
			arg = model.toString();
		}
		UnityPlayer.UnitySendMessage(handler, method, arg);
	}

	protected static void didSuccess(String handler, String method,
			ModelList modellist) {
		String arg = "{}";
		if (modellist != null) {
			arg = modellist.toString();
		}
		UnityPlayer.UnitySendMessage(handler, method, arg);
	}

	protected static void didCancel(String handler) {
		UnityPlayer.UnitySendMessage(handler, "DidCancel", "");
	}

	/**
	 * A null error sends an empty string. Otherwise the payload is JSON such as
	 * {"code":…,"message":…}, sent to the "DidFail" method.
	 */
	protected static void didFail(String handler, SYError error) {
		String errorstr = "";
		if (error != null) {

			JSONObject errorObj = new JSONObject();
			try {
				errorObj.put("code", error.getCode());
				errorObj.put("message", error.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			errorstr = errorObj.toString();

			Log.v("didFail", errorstr);
		}
		UnityPlayer.UnitySendMessage(handler, "DidFail", errorstr);
	}

	/**
	 * The method name gets "Fail" appended, e.g. "DidRegister" becomes "DidRegisterFail", and the
	 * error's own toString() is the payload.
	 */
	protected static void didFail(String handler, String method, SYError error) {
		String errorstr = "";
		if (error != null) {
			errorstr = error.toString();
		}
		UnityPlayer
				.UnitySendMessage(handler, method + "Fail", errorstr);
	}
}
