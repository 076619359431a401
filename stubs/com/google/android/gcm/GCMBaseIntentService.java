// Stand-in for Google Cloud Messaging's GCMBaseIntentService: handles the intents GCMRegistrar
// (registration results) or a test acting as the push server (messages) start it with.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** A pushed message; its extras (message, payload, type) go to onMessage as they are. */
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";
    /** The one error that is retried through onRecoverableError. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final int MAX_RETRIES = 3;

    private static int retries = 0;

    public GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onDeletedMessages(Context context, int total);

    protected abstract void onError(Context context, String errorId);

    /** Returns true to register again; after MAX_RETRIES the error goes to onError. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    /** Public so that a test can deliver an intent to a service it built. */
    @Override
    public void onHandleIntent(Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, intent);
            return;
        }
        if (!ACTION_REGISTRATION.equals(intent.getAction())) return;
        String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (regId != null) {
            retries = 0;
            GCMRegistrar.setRegistrationId(this, regId);
            onRegistered(this, regId);
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && retries < MAX_RETRIES && onRecoverableError(this, error)) {
            retries++;
            GCMRegistrar.register(this, getSenderIds(this));
        } else if (error != null) {
            retries = 0;
            onError(this, error);
        }
    }
}
