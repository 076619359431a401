/*
 * Static entry points fetch SNS link data, connect, post and disconnect for Facebook and Twitter.
 * Each resolves the SNS service from the current Unity activity and passes a callback that reports
 * back to the "SnsHandler" object. Results flow from that callback into Service's didSuccess,
 * didFail or didCancel, which become UnitySendMessage calls. Info lookups share one handler
 * factory, and connects go through the dedicated connect handler classes. The disconnect callbacks
 * are empty, so Unity gets no message for them.
 */
package jp.cyriria.sdk.unity.services;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.cyriria.sdk.models.Delete;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.SNSResult;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.UserSNS;
import jp.cyriria.sdk.services.SNSService;
import jp.cyriria.sdk.services.SNSService_;
import jp.cyriria.sdk.services.interfaces.ISNSService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each entry point runs its work on callInThread's looper thread. HANDLER must match the name of
 * the Unity object that receives the messages.
 */
public class SnsService extends Service {
	private final static String HANDLER = "SnsHandler";

	/**
	 * The provider list goes through the ModelList overload of didSuccess, so a null list arrives
	 * as "{}".
	 */
	public static void getConnectedProviders() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				// The instance is resolved from whatever activity is current when the command runs
				// on the looper, not when the entry point was called.
				ISNSService service = SNSService_.getInstance_(activity);
				service.getConnectedProviders(new ListHttpResponseHandler<UserSNS>() {
					@Override
					public void onSuccess(ModelList<UserSNS> list) {
						didSuccess(HANDLER, "DidGetConnectedProviders", list);
					}

					@Override
					public void onFailure(SYError error) {
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	public static void getFacebookInfo() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				// infoHandler binds the Unity method name here, so success goes to
				// DidGetFacebookInfo while failures share the generic DidFail.
				service.getFacebookInfo(infoHandler("DidGetFacebookInfo"));
			}
		});
	}

	public static void getTwitterInfo() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				// Same flow as the Facebook lookup, with success delivered to DidGetTwitterInfo.
				service.getTwitterInfo(infoHandler("DidGetTwitterInfo"));
			}

		});
	}

	/**
	 * The connect result arrives through FacebookConnectHandler, which also reports user
	 * cancellation as DidCancel.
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
	 * The result arrives through TwitterConnectHandler, which sends DidConnectToTwitter on
	 * success.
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
	 * text is captured as final for the command. On success, postedResult() is sent rather than
	 * any model from the SNS service.
	 */
	public static void postToFacebook(final String text) {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.postToFacebook(activity, text, new ISNSService.PostHandler() {

					@Override
					public void onPost() {
						didSuccess(HANDLER, "DidConnectToFacebook", postedResult());
					}

					@Override
					public void onFailure(SYError error) {
						// A failed post reaches Unity only as the generic DidFail message, so it
						// looks the same as other failures.
						didFail(HANDLER, error);
					}
				});
			}
		});
	}

	public static void postToTwitter(final String text) {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.postToTwitter(activity, text, new ISNSService.PostHandler() {

					@Override
					public void onPost() {
						didSuccess(HANDLER, "DidConnectToFacebook", postedResult());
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
	 * Both outcome callbacks are empty, so the request is made but nothing is reported to Unity.
	 */
	public static void disconnectFacebook() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.disconnectFacebook(new ModelHttpResponseHandler<Delete>() {
					@Override
					public void onSuccess(Delete model) {
					}

					@Override
					public void onFailure(SYError error) {
					}
				});
			}
		});
	}

	public static void disconnectTwitter() {
		SnsService.callInThread(new ServiceCommand() {
			@Override
			public void execute() {
				Activity activity = UnityPlayer.currentActivity;
				ISNSService service = SNSService_.getInstance_(activity);
				service.disconnectTwitter(new ModelHttpResponseHandler<Delete>() {
					@Override
					public void onSuccess(Delete model) {
					}

					@Override
					public void onFailure(SYError error) {
					}
				});
			}

		});
	}

	/**
	 * Builds a UserSNS callback that sends success to the given method and failure to DidFail on
	 * HANDLER. Both info lookups use it.
	 */
	private static ModelHttpResponseHandler<UserSNS> infoHandler(final String method) {
		return new ModelHttpResponseHandler<UserSNS>() {
			@Override
			public void onSuccess(UserSNS model) {
				didSuccess(HANDLER, method, model);
			}

			@Override
			public void onFailure(SYError error) {
				didFail(HANDLER, error);
			}
		};
	}

	/**
	 * A post is reported only when the server answered "success", so that is the payload.
	 */
	private static SNSResult postedResult() {
		try {
			// JSONObject.put returns the same object, which lets the payload be built in one
			// expression.
			return new SNSResult(new JSONObject().put("status", SNSService.SNS_STATUS_SUCCESS));
		} catch (JSONException e) {
			// The default result keeps the post reported even if building the JSON fails.
			return new SNSResult();
		}
	}
}
