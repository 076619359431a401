/*
 * Shared plumbing for the Unity-facing services. Commands run in posting order on one background
 * looper that starts on the first call. Helpers turn results and errors into strings and deliver
 * them with UnitySendMessage to a named game object and method. Successes send the model's string
 * form, and cancels send DidCancel with an empty argument. Failures send either a JSON code and
 * message object to DidFail, or the error's own string to the method name plus "Fail".
 */
package jp.cyriria.sdk.unity.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Model;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SYError;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {

	/**
	 * Static on the base class, so every subclass shares one queue; it is only assigned inside the
	 * synchronized callInThread.
	 */
	private static Handler handler;

	/**
	 * Commands run one after another on a single looper thread, started on the first call, so
	 * handlers created inside execute() post their callbacks back to it and no thread is left
	 * behind per call.
	 */
	protected static synchronized void callInThread(final ServiceCommand command) {

		if (handler == null) {
			HandlerThread t = new HandlerThread("Service");
			t.start();
			handler = new Handler(t.getLooper());
		}
		handler.post(new Runnable() {
			public void run() {
				command.execute();
			}
		});
	}

	protected static void didSuccess(String handler, String method, Model model) {
		// A null model is sent as "{}" rather than as an empty string.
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

	protected static void didFail(String handler, SYError error) {
		// With a null error, DidFail carries an empty string instead of a JSON object.
		String errorstr = "";
		if (error != null) {

			JSONObject errorObj = new JSONObject();
			try {
				errorObj.put("code", error.getCode());
				errorObj.put("message", error.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put throws, the object still holds whatever keys were added before it.
			errorstr = errorObj.toString();

			Log.v("didFail", errorstr);
		}
		UnityPlayer.UnitySendMessage(handler, "DidFail", errorstr);
	}

	protected static void didFail(String handler, String method, SYError error) {
		String errorstr = "";
		if (error != null) {
			errorstr = error.toString();
		}
		// Example: method "DidRegister" with an error sends to "DidRegisterFail".
		UnityPlayer
				.UnitySendMessage(handler, method + "Fail", errorstr);
	}
}
