/*
 * Push-messaging intent service that forwards push events to the Unity object named PushHandler.
 * Errors and registrations are handled inside commands passed to Service.callInThread. A new
 * registration id is sent to the push-token web service together with the platform's guid and
 * credential, and the resulting token or error goes to Unity. Incoming notifications are first
 * handled by the parent class, then passed to Unity as DidReceiveRemoteNotification through
 * callPushHandler.
 */
package jp.cyriria.sdk.unity.services;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.CyririaGCMIntentService;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.PushTokensService;
import jp.cyriria.sdk.web.services.PushTokensService_;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CyririaUnityGCMIntentService extends CyririaGCMIntentService {

    private static final String TAG = "CyririaGCMIntentService";
    private static final String PUSH_HANDLER = "PushHandler";

    @Override
    protected void onError(final Context context, final String errorId) {
        Service.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Log.i(TAG, "Received error: " + errorId);
                // The error id becomes the message of the SYError that is sent to PushHandler.
                Service.didFail(PUSH_HANDLER, new SYError(errorId));
            }
        });
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        Service.callInThread(new ServiceCommand() {
            @Override
            public void execute() {
                Log.i(TAG, "Device registered: regId = " + registrationId);

                PushTokensService pushTokensService = PushTokensService_.getInstance_(context);
                IPlatform platform = Platform_.getInstance_(context);

                // Registers the new id on the server under the current guid and credential. Unity
                // hears nothing about the registration until the server answers.
                pushTokensService.create(platform.getGuid(), platform.getCredential(), registrationId, new ModelHttpResponseHandler<PushToken>() {
                    @Override
                    public void onSuccess(PushToken model) {
                        Log.i(TAG, "GCM init is successful");
                        // Reported to Unity as DidRegister, along with the token model returned by
                        // the server.
                        Service.didSuccess(PUSH_HANDLER, "DidRegister", model);
                    }
                    @Override
                    public void onFailure(SYError error) {
                        Log.i(TAG, "GCM init is failure");
                        Service.didFail(PUSH_HANDLER, error);
                    }
                });
            }
        });

    }

    @Override
    public void generateNotification(Context context, String message, JSONObject payload) {
        super.generateNotification(context, message, payload);
        // The payload is passed on as text and parsed back into an object inside callPushHandler.
        callPushHandler(message, payload.toString(), "DidReceiveRemoteNotification");
    }

    /**
     * Being public and static, this can be called without an instance. The method argument names
     * the Unity callback, and payload must be JSON object text.
     */
    public static void callPushHandler(final String message, final String payload, final String method) {
        // Sends the message to Unity from a separate thread with its own looper
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this new thread a looper, which is quit once the message is
                // sent, so the thread ends with the send.
                Looper.prepare();

                JSONObject json = new JSONObject();
                try {
                    json.put("message", message);
                    // If payload is not valid object text, the exception is only logged. The
                    // message field was already put, so Unity still gets JSON holding just the
                    // message.
                    json.put("payload", new JSONObject(payload));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(PUSH_HANDLER, method, json.toString());

                Looper.myLooper().quit();
            }
        });
        t.start();

    }
}
