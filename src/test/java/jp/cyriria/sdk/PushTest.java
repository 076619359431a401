/*
 * Checks GCM push registration and message handling for both Unity and native callers. The test
 * plays both Android and the push server: it builds services with Robolectric and calls
 * onHandleIntent directly. registration waits for the intent that GCMRegistrar.register started.
 * deliver hands that intent, or a crafted message or error intent, to the app's GCMIntentService
 * or to the native subclass below, and receive returns the notification that was posted. Unity
 * hears results as PushHandler messages, and native callers hear them through handler, which puts
 * a PushToken or an SYError into result.
 */
package jp.cyriria.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.cyriria.sample.GCMIntentService;
import jp.cyriria.sample.OwnCustomActivity;
import jp.cyriria.sample.R;
import jp.cyriria.sdk.models.PushToken;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.CyririaGCMIntentService;
import jp.cyriria.sdk.services.PushService_;
import jp.cyriria.sdk.services.interfaces.IPushService;
import jp.cyriria.sdk.unity.services.CyririaUnityGCMIntentService;
import jp.cyriria.sdk.unity.services.PushService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestCase {

    /** A native app's GCM service: the SDK's own, without a big picture. */
    public static class NativeGCMIntentService extends CyririaGCMIntentService {
        @Override
        protected Bitmap getBigpictureImage(JSONObject payload) {
            return null;
        }
    }

    /**
     * A one-slot array that the anonymous handler fills with either a PushToken or an SYError;
     * each test casts it to the outcome it expects.
     */
    private final Object[] result = new Object[1];
    private final IPushService.RegisterHandler handler = new IPushService.RegisterHandler() {
        public void onRegister(PushToken token) { result[0] = token; }
        public void onFailure(SYError error) { result[0] = error; }
    };

    /** Android hands the intent to the service. */
    private static void deliver(Class<? extends GCMBaseIntentService> service, Intent intent) {
        // create() runs the service's onCreate, so onHandleIntent can then be called on the test
        // thread and finish before deliver returns.
        Robolectric.buildService(service).create().get().onHandleIntent(intent);
    }

    /** The registration result GCMRegistrar.register started the app's service with. */
    private Intent registration() throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedService takes the intent off the queue, so the assignment keeps the one
        // the poll found instead of reading the queue again.
        await(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        return started[0];
    }

    /** The push server delivers a message; returns the notification posted for it. */
    private Notification receive(String message, String payload, String type) {
        deliver(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_MESSAGE)
                .putExtra("message", message).putExtra("payload", payload).putExtra("type", type));
        // Reads the notification posted under id 0.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void unityRegisterSendsTheIdToTheServerThenReusesIt() throws Exception {
        signIn();
        PushService.register(7);
        // The started intent carries the registration result; delivering it makes the service
        // record the id and report it.
        deliver(GCMIntentService.class, registration());
        String[] registered = unityMessage("PushHandler");
        assertEquals("DidRegister", registered[0]);
        JSONObject token = new JSONObject(registered[1]);
        // The token Unity receives combines the GCM registration id with the signed-in guid and
        // the device's uiid.
        assertEquals(GCMRegistrar.getRegistrationId(activity), token.getString("token"));
        assertEquals(platform().getGuid(), token.getString("guid"));
        assertEquals(platform().getCredential().uiid, token.getString("uiid"));

        PushService.register(7);
        assertArrayEquals(registered, unityMessage("PushHandler"));
        // No new registration intent was started: the second register reuses the stored id and
        // repeats the same DidRegister message.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void nativeRegisterReachesOnRegister() throws Exception {
        signIn();
        PushService_.getInstance_(activity).register(handler);
        deliver(NativeGCMIntentService.class, registration());
        // The native handler is called later, so the test polls until result is filled.
        await(() -> result[0] != null);
        assertEquals(GCMRegistrar.getRegistrationId(activity), ((PushToken) result[0]).getData().getString("token"));
    }

    @Test
    public void registrationErrorReachesDidFailAndOnFailure() throws Exception {
        // The intent has an error but no registration id, and the error is not
        // SERVICE_NOT_AVAILABLE, so GCMBaseIntentService passes it straight to onError without
        // retrying.
        Intent error = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_ERROR, "ACCOUNT_MISSING");
        deliver(GCMIntentService.class, error);
        // Unity gets code 0, with GCM's error string as the message.
        assertArrayEquals(new String[]{"DidFail", "{\"code\":0,\"message\":\"ACCOUNT_MISSING\"}"}, unityMessage("PushHandler"));

        PushService_.getInstance_(activity).register(handler);
        deliver(NativeGCMIntentService.class, error);
        assertEquals("ACCOUNT_MISSING", ((SYError) result[0]).getMessage());

        // A build without the GCM service: Unity hears why instead of the app dying.
        shadowOf(activity.getPackageManager()).removeService(new ComponentName(activity, GCMIntentService.class));
        PushService.register(7);
        String[] m = unityMessage("PushHandler");
        assertEquals("DidFail", m[0]);
        // The failure message tells the developer what the manifest lacks; m[1] is printed if the
        // check fails.
        assertTrue(m[1], m[1].contains("GCMIntentService in the manifest"));
    }

    @Test
    public void receivedMessagePostsANotificationAndTellsUnity() throws Exception {
        // The type big_picture selects the BigPictureStyle template checked below. The payload
        // string is parsed, so Unity receives it as a JSON object and not as text.
        Notification n = receive("Hello", "{\"item\":3}", "big_picture");
        assertArrayEquals(new String[]{"DidReceiveRemoteNotification", "{\"message\":\"Hello\",\"payload\":{\"item\":3}}"},
                unityMessage("PushHandler"));
        // The thread that callPushHandler starts for the send ends once it is sent.
        await(() -> threadsIn(CyririaUnityGCMIntentService.class.getName() + "$3.run") == 0);
        assertEquals(activity.getString(R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("Hello", shadowOf(n).getContentText());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // Tapping the notification opens OwnCustomActivity, with the message and the raw payload
        // string as extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OwnCustomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hello", open.getStringExtra("message"));
        assertEquals("{\"item\":3}", open.getStringExtra("payload"));
    }

    @Test
    public void missingOrMalformedPayloadStillPostsWithAnEmptyObject() throws Exception {
        // Both a missing payload and one that does not parse become {} in the Unity message and in
        // the tap intent.
        for (String payload : new String[]{null, "{not json"}) {
            Notification n = receive("Hi", payload, null);
            assertEquals("{\"message\":\"Hi\",\"payload\":{}}", unityMessage("PushHandler")[1]);
            assertEquals("Hi", shadowOf(n).getContentText());
            // Without a type, no template is set, so the notification uses the plain style.
            assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("{}", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("payload"));
        }
    }

    @Test
    public void launchFromTheNotificationTellsUnityOnce() throws Exception {
        Notification n = receive("Hello", "{\"item\":3}", null);
        // Reads off the DidReceiveRemoteNotification message so that the next message read is the
        // launch message.
        unityMessage("PushHandler");
        // Android brings the singleTask activity forward with the notification's intent.
        controller.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        assertArrayEquals(new String[]{"DidLaunchFromRemoteNotification", "{\"message\":\"Hello\",\"payload\":{\"item\":3}}"},
                unityMessage("PushHandler"));
        // A later normal resume sends nothing: the next message Unity gets is the next push.
        controller.pause().resume();
        receive("Next", "{}", null);
        // The first message after the plain resume is the new push, which proves the launch
        // message was sent only once.
        assertEquals("DidReceiveRemoteNotification", unityMessage("PushHandler")[0]);
    }
}
