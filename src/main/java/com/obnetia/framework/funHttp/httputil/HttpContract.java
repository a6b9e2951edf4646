package com.obnetia.framework.funHttp.httputil;

/**
 * The base URL ends with a slash, because paths such as sdk/init are appended to it directly.
 */
public class HttpContract {
    /** The SDK server. By default the stand-in on this machine (stubs/); a test or the host may point it elsewhere. */
    public static String SDK_BASE_HOST = "http://localhost:8130/";
}
