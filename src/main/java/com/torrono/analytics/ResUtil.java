package com.torrono.analytics;

import android.content.Context;

/**
 * Looks up the ids of resources by name in the package of the given context, so that the host app
 * supplies them.
 */
public class ResUtil {

    /**
     * Each lookup returns 0 when the host app defines no resource of that name.
     */
    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * Searches only the context's own package, not the framework's resources.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
