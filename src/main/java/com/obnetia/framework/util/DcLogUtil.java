/*
 * Writes debug and error lines under one fixed Logcat tag.
 */
package com.obnetia.framework.util;

import android.util.Log;

public class DcLogUtil {
    private static final String TAG = "PrileLorSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
