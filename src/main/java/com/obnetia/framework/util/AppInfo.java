/*
 * Returns the app's display label, using the activity stored by JyslSDK.init.
 */
package com.obnetia.framework.util;

import android.app.Activity;

import com.obnetia.openapi.JyslSDK;

public class AppInfo {
    public static String getAppName() {
        Activity activity = JyslSDK.getInstance().getActivity();
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }
}
