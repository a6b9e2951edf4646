package com.obnetia.framework.host;

import android.app.Activity;
import android.os.Build;

import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.plugin.DcOaid;
import com.obnetia.framework.util.DcDeviceUtil;
import com.plugin.standard.ISdkInner;

import java.lang.reflect.Field;

/**
 * Thin bridge that forwards the ISdkInner calls to the device, channel and OAID helpers.
 */
public class ProxyImpl implements ISdkInner {
    @Override
    public void startOaid() {
        // OAID collection only starts on Android 9 (API 28) and above; on older devices getOaid
        // returns whatever DcOaid holds without it being started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DcOaid.getInstance().startRun();
        }
    }

    @Override
    public void readAdChannel() {
        DcHttp.readAdChannel();
    }

    @Override
    public void initCleanImei26() {
        DcDeviceUtil.initCleanImei26();
    }

    /**
     * Reads a static field of PrileLorConfig by name. A missing class or field returns null after the
     * stack trace is printed, so null can also mean "no such key".
     */
    @Override
    public Object getDcConfig(String key) {
        Object value = null;
        try {
            Class clazz = Class.forName("com.obnetia.framework.PrileLorConfig");
            Field declaredField = clazz.getDeclaredField(key);
            declaredField.setAccessible(true);
            value = declaredField.get(null);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Writes a static field of PrileLorConfig by name. The value's type must match the field, because
     * set throws IllegalArgumentException for a wrong type and that is not caught here.
     */
    @Override
    public void setDcConfig(String key, Object value) {
        try {
            Class clazz = Class.forName("com.obnetia.framework.PrileLorConfig");
            Field declaredField = clazz.getDeclaredField(key);
            declaredField.setAccessible(true);
            declaredField.set(null, value);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void startService(Activity activity, String className) {
    }


    @Override
    public String getChannelId() {
        return DcHttp.getChannelId();
    }

    @Override
    public String getGUIDDeviceId() {
        return DcDeviceUtil.getGUIDDeviceId();
    }

    @Override
    public String getImei() {
        return DcDeviceUtil.getImei();
    }

    @Override
    public String getOaid() {
        return DcOaid.getInstance().getOaid();
    }
}
