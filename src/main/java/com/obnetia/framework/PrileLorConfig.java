package com.obnetia.framework;

/**
 * The game's SDK settings. The fields are not final: the plugin host writes them by name
 * (ProxyImpl.setDcConfig).
 */
public class PrileLorConfig {
    /**
     * JyslSDK reads these fields on every call, so a value the host writes applies from the next
     * request on.
     */
    public static String JYSL_GAMEID = "1001";
    public static String JYSL_GAMENAME = "PrileLor Demo";
    public static String JYSL_GAMEKEY = "prilelor_demo_key";
    // Used when the app carries no channel of its own (DcHttp.readAdChannel).
    public static String JYSL_CHANNELID = "0";
    /**
     * Returned by JyslSDK.getSdkPartnerid as it stands.
     */
    public static String JYSL_PARTNERID = "1";
}
