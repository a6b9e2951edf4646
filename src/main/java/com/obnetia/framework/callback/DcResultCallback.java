/*
 * Receives JyslSDK results: a numeric result code plus its JSON payload.
 */
package com.obnetia.framework.callback;

import org.json.JSONObject;

public interface DcResultCallback {
    void onResult(int resultCode, JSONObject obj);
}
