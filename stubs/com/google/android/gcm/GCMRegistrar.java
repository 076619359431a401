// Stand-in for Google Cloud Messaging's GCMRegistrar. There is no push server: register hands
// the app's <package>.GCMIntentService a new registration id at once, and the id is kept in
// SharedPreferences once that service receives it.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm";
    private static final String PROPERTY_REG_ID = "regId";

    /** Throws when the device's API level is below 8, which GCM needs. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("GCM needs API level 8, device has " + Build.VERSION.SDK_INT);
        }
    }

    /** Throws when the manifest does not declare the service that receives the results. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(intentService(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + intentService(context).getClassName() + " in the manifest");
        }
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setComponent(intentService(context));
        String senders = TextUtils.join(",", senderIds);
        if (senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            intent.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
        } else {
            intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID,
                    senders + ":" + context.getPackageName() + ":" + UUID.randomUUID());
        }
        context.startService(intent);
    }

    /** The app never records a server registration here, so this is always false. */
    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static ComponentName intentService(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }
}
