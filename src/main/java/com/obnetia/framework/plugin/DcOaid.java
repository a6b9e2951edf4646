/*
 * Reads Settings.Secure.ANDROID_ID on a background thread into a shared field. getOaid returns ""
 * until that read finishes, and also when the read yields null.
 */
package com.obnetia.framework.plugin;

import android.provider.Settings;

import com.obnetia.openapi.JyslSDK;

/**
 * The device's anonymous id, read from the platform off the main thread.
 */
public class DcOaid {
    private static final DcOaid INSTANCE = new DcOaid();

    /**
     * volatile so that other threads see the value written by the reader thread.
     */
    private volatile String mOaid = "";

    public static DcOaid getInstance() {
        return INSTANCE;
    }

    public void startRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Needs the activity that JyslSDK.init stores, set before startRun is called.
                String oaid = Settings.Secure.getString(
                        JyslSDK.getInstance().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                mOaid = oaid == null ? "" : oaid;
            }
        }).start();
    }

    public String getOaid() {
        return mOaid;
    }
}
