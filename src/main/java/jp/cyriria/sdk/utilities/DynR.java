package jp.cyriria.sdk.utilities;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package, so the SDK needs no generated R class.
 * Each returns 0 when no resource has that name.
 */
public class DynR {

    public static int string(Context context, String name) {
        return lookup(context, name, "string");
    }

    public static int drawable(Context context, String name) {
        return lookup(context, name, "drawable");
    }

    public static int layout(Context context, String name) {
        return lookup(context, name, "layout");
    }

    public static int id(Context context, String name) {
        return lookup(context, name, "id");
    }

    public static int style(Context context, String name) {
        return lookup(context, name, "style");
    }

    private static int lookup(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
