/*
 * Device identifiers for the SDK's server calls: an IMEI read once into a static field, and a
 * random GUID kept in private SharedPreferences. Both read the activity from JyslSDK, so init must
 * have stored it first. getImei returns "" until initCleanImei26 has run.
 */
package com.obnetia.framework.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obnetia.openapi.JyslSDK;

import java.util.UUID;

public class DcDeviceUtil {
    private static final String PREFS = "prilelor_device";
    private static final String KEY_GUID = "guid";

    private static String sImei = "";

    /** Reads the IMEI when READ_PHONE_STATE is granted; "" otherwise. */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static void initCleanImei26() {
        Activity activity = JyslSDK.getInstance().getActivity();
        String imei = null;
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Android O and later use getImei, older versions getDeviceId. A SecurityException
                // leaves imei null, which is stored as "".
                imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            } catch (SecurityException e) {
                DcLogUtil.e("imei: " + e);
            }
        }
        sImei = imei == null ? "" : imei;
    }

    public static String getImei() {
        return sImei;
    }

    /** A UUID made once on this device and kept. */
    public static synchronized String getGUIDDeviceId() {
        SharedPreferences prefs = JyslSDK.getInstance().getActivity()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }
}
