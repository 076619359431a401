package jp.cyriria.sdk.unity.services;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.PushTokensService;
import jp.cyriria.sdk.web.services.PushTokensService_;

public class PushService extends Service {
	private final static String HANDLER = "PushHandler";
	private final static String TAG = "PushService";

	/**
	 * Runs through callInThread. Unity only hears back through "PushHandler" when GCM is not
	 * supported, or when a stored registration id exists and the token upload finishes;
	 * notificationTypes is not read.
	 */
	public static void register(int notificationTypes) {
		PushService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				PushTokensService tokens = PushTokensService_
						.getInstance_(activity);
				IPlatform platform = Platform_.getInstance_(activity);

				// Both checks throw before any registration is attempted if the device or the app
				// manifest lacks GCM support; Unity then hears the failure.
				try {
					GCMRegistrar.checkDevice(activity);
					GCMRegistrar.checkManifest(activity);
				} catch (RuntimeException e) {
					didFail(HANDLER, new SYError(e.getMessage()));
					return;
				}
				
				String regId = GCMRegistrar.getRegistrationId(activity);
				// An empty id means this device has not registered yet. The registration is then
				// only requested, and no Unity message is sent from here.
				if (regId.equals("")) {
					GCMRegistrar.register(activity, platform.getGcmSenderId());
				} else {
					// The token is tied to the platform guid and credential.
					tokens.create(platform.getGuid(), platform.getCredential(),
							regId, new ModelHttpResponseHandler<PushToken>() {
								@Override
								public void onSuccess(PushToken model) {
									Log.i(TAG, "init is successful");
									didSuccess(HANDLER, "DidRegister", model);
								}

								@Override
								public void onFailure(SYError error) {
									Log.i(TAG, "init is failure");
									didFail(HANDLER, error);
								}
							});
				}
			}
		});
	}
}
