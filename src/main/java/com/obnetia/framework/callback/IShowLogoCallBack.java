/*
 * Called when a logo ends, with a text and a code: 1 for success, 0 for failure.
 */
package com.obnetia.framework.callback;

public interface IShowLogoCallBack {
    void onFinished(String result, int code);
}
