package com.obnetia.framework.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package, so the SDK needs no R class of its own.
 */
public class ResourcesUtil {
    /**
     * Returns 0 when nothing has that name and type; showLogo checks for this.
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }
}
