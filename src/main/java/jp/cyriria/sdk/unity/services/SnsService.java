package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

/**
 * Each entry point runs its work on a new thread from callInThread. HANDLER must match the name of
 * the Unity object that receives the messages.
 */
public class SnsService extends Service {
	private final static String HANDLER = "SnsHandler";

	/**
	 * No Unity message is sent from here. Any result depends on what the SNS service does itself.
	 */
	public static void getConnectedProviders() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.callGetConnectedProviders();
			}
		});
	}

	public static void getFacebookInfo() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.callGetFacebookInfo();
			}
		});
	}

	public static void getTwitterInfo() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.callGetTwitterInfo();
			}

		});
	}

	/**
	 * The current activity is passed on because connecting may need to show UI. The result reaches
	 * Unity through FacebookConnectHandler.
	 */
	public static void connectToFacebook() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.connectToFacebook(activity,
						new FacebookConnectHandler());
			}
		});
	}

	/**
	 * Same as connectToFacebook, with the result reported through TwitterConnectHandler.
	 */
	public static void connectToTwitter() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.connectToTwitter(activity,
						new TwitterConnectHandler());
			}
		});
	}

	/**
	 * text is captured as final so the command running on the worker thread can read it.
	 */
	public static void postToFacebook(final String text) {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.callPostToFacebook(text, new ModelHttpResponseHandler<SNSResult>() {

					@Override
					public void onSuccess(SNSResult result) {
						didSuccess(HANDLER, "DidConnectToFacebook", result);
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	/**
	 * The success message name is taken as written below, so Unity handles it under that method.
	 */
	public static void postToTwitter(final String text) {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.callPostToTwitter(text, new ModelHttpResponseHandler<SNSResult>() {

					@Override
					public void onSuccess(SNSResult result) {
						didSuccess(HANDLER, "DidConnectToFacebook", result);
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	/**
	 * Nothing is reported to Unity when disconnecting.
	 */
	public static void disconnectFacebook() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.disconnectFacebook();
			}
		});
	}

	public static void disconnectTwitter() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.disconnectTwitter();
			}

		});
	}


}
