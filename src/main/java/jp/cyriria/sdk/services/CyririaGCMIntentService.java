/*
 * Receives Google Cloud Messaging callbacks and turns each incoming push message into a status-bar
 * notification that reopens the host app. Registration results and errors go to the singleton
 * PushService through its registerHandler. onMessage parses the optional JSON payload, stores the
 * message type in a field and passes both to generateNotification. Subclasses supply the bitmap
 * for the big-picture style through getBigpictureImage, which is consulted only when the type is
 * "big_picture" on Jelly Bean or later.
 */
package jp.cyriria.sdk.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.utilities.DynR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint warnings are suppressed because generateNotification checks Build.VERSION.SDK_INT
 * itself before it touches newer notification APIs.
 */
@SuppressLint("NewApi")
@EBean(scope = Scope.Singleton)
public abstract class CyririaGCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "CyririaGCMIntentService";
    private static final String TYPE_BIGPIC = "big_picture";
    /**
     * Holds the type of the most recent message. onMessage sets it and generateNotification reads
     * it. It starts empty, so the big-picture branch is skipped until a message of type
     * "big_picture" arrives. A direct call to generateNotification uses whatever type the last
     * onMessage left here.
     */
    private String notificationType = "";

    @Override
    protected String[] getSenderIds(Context context) {
        // The sender ID comes from the Platform singleton's config, which loadConfig fills from
        // the gcmSenderId string resource, so exactly one sender is returned.
        IPlatform platform = Platform_.getInstance_(context);
        return new String[]{platform.getGcmSenderId()};
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        final PushService pushService = PushService_.getInstance_(context);
        // Registration is passed on to PushService only when a caller has already set
        // registerHandler there; otherwise the new ID is only logged.
        if (pushService.registerHandler != null) {
            pushService.register(pushService.registerHandler);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        // This callback only logs; no server-side or local state is changed here.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        Log.v(TAG, "message:" + intent.getStringExtra("message"));
        Log.v(TAG, "payload:" + intent.getStringExtra("payload"));
        Log.v(TAG, "type:" + intent.getStringExtra("type"));

        // Starting from an empty object means a missing or unparsable payload still gives "{}" in
        // the launch intent extras rather than null.
        JSONObject payload = new JSONObject();
        notificationType = intent.getStringExtra("type");
        if (intent.getStringExtra("payload") != null) try {
            payload = new JSONObject(intent.getStringExtra("payload"));
        } catch (JSONException e) {
            // A malformed payload is logged and the empty object is kept, so a notification is
            // still shown.
            e.printStackTrace();
        }
        generateNotification(context, intent.getStringExtra("message"), payload);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        PushService pushService = PushService_.getInstance_(context);
        // The error ID string is wrapped in SYError and sent as a failure to the same handler that
        // onRegistered uses on success.
        if (pushService.registerHandler != null)
            pushService.registerHandler.onFailure(new SYError(errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        PushService pushService = PushService_.getInstance_(context);
        if (pushService.registerHandler != null) pushService.registerHandler.onFailure(new SYError(errorId));
        // After the failure is reported, the base class decides whether GCM retries.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds and posts a notification whose tap reopens the app's launcher activity, with the
     * message and the payload's JSON text as extras. The icon and title are looked up by name
     * through DynR, so the host app must define a drawable ic_launcher and a string app_name.
     */
    public void generateNotification(Context context, String message, JSONObject payload) {
        Resources r = context.getResources();
        int icon = DynR.drawable(context, "ic_launcher");
        long when = System.currentTimeMillis();
        String title = r.getString(DynR.string(context, "app_name"));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String pkg = context.getPackageName();
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("payload", payload.toString());
        // NEW_TASK is needed because the activity is started from a service context. SINGLE_TOP
        // with CLEAR_TOP brings an existing instance to the front instead of stacking another
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent, and its extras are replaced by the latest message and payload.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int sdk = Build.VERSION.SDK_INT;
        Notification notification;
        // Below Honeycomb the legacy constructor and setLatestEventInfo are used, and auto-cancel
        // is set by hand in the flags bitfield.
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(icon, message, when);
            notification.setLatestEventInfo(context, title, message, intent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Log.v(TAG, "Normal");
            notification = builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setTicker(message)
                .setWhen(when)
                .build();
            // The big-picture version is rebuilt on the same builder, so the notification built
            // just above is discarded, while the ticker set earlier stays on the builder.
            if(sdk >= Build.VERSION_CODES.JELLY_BEAN && TYPE_BIGPIC.equals(notificationType) ) {
                Log.v(TAG, "BigPicture");
                Bitmap img = getBigpictureImage(payload);
                notification = builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setLargeIcon(img)
                .setSmallIcon(icon)
                .setWhen(when)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img).setBigContentTitle(title).setSummaryText(message))
                .build();
            }
        }

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed ID 0 makes each new push replace the previous notification instead of adding
        // another one.
        notificationManager.notify(0, notification);
    }

    /**
     * Returns the image for the big-picture style, taken from the parsed payload. It is called
     * only on API 16 and later when the message type is "big_picture".
     */
    protected abstract Bitmap getBigpictureImage(JSONObject payload);

}
