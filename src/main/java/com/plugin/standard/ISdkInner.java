package com.plugin.standard;

import android.app.Activity;

/**
 * What the plugin host asks of the SDK: device and channel setup, and its settings by name.
 */
public interface ISdkInner {
    void startOaid();

    void readAdChannel();

    void initCleanImei26();

    /**
     * Settings by name; a key that was never set gives null.
     */
    Object getDcConfig(String key);

    void setDcConfig(String key, Object value);

    void startService(Activity activity, String className);

    String getChannelId();

    String getGUIDDeviceId();

    String getImei();

    String getOaid();
}
