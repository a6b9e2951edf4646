/*
 * Looks up three ConnectivityManager methods by name through reflection on every call and invokes
 * them on the given instance. The helpers share no state. Each one turns a missing method, an
 * access failure or an exception thrown inside the call into a silent default.
 */
package com.geetest.onepassv2.network;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Calls ConnectivityManager methods that are not public SDK API, through reflection.
public class NetworkFeatureHelper {

    /**
     * The reflected call's return value is discarded, so the caller cannot tell whether the
     * feature was started.
     */
    public static void startUsingFeature(ConnectivityManager connManager, int netType, String apn){
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("startUsingNetworkFeature", int.class, String.class);
            method.invoke(connManager, netType, apn);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {

        }
    }

    public static int stopUsingFeature(ConnectivityManager connManager, int netType, String apn){
        // -1 is what the caller sees when the lookup or the invocation fails.
        int result = -1;
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("stopUsingNetworkFeature", int.class, String.class);
            result = (int) method.invoke(connManager, netType, apn);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {

        }
        return result;
    }

    public static boolean requestRouteToHost(ConnectivityManager connManager, int netType, int hostAddress){
        // Stays false on any caught failure, the same value a refused route yields.
        boolean result = false;
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("requestRouteToHost", int.class, int.class);
            result = (boolean) method.invoke(connManager, netType, hostAddress);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e){

        }
        return result;
    }
}
