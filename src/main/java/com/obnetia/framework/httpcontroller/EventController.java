package com.obnetia.framework.httpcontroller;

import com.obnetia.framework.funHttp.httputil.DcHttp;

public class EventController {
    /** Sends the event to the SDK server off the calling thread. */
    public static void sendCrashEvent(String name, String type, String content, String extra) {
        // There is no callback, so a failed send is only logged and never retried.
        DcHttp.post("sdk/event", null, "name", name, "type", type, "content", content, "extra", extra);
    }
}
