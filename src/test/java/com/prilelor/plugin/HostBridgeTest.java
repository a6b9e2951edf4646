/*
 * Drives the SDK through the plugin host's entry points rather than the demo buttons: ProxyImpl
 * for device ids and settings, ProxyUserCallBackImpl for channel calls and JSBridge for calls by
 * method name, plus SuperHostResources and NetworkFeatureHelper. Each test starts the demo first
 * so the SDK is inited, then checks the result on the window, dialogs, toasts, log or preferences.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.geetest.onepassv2.network.NetworkFeatureHelper;
import com.obnetia.framework.host.ProxyImpl;
import com.obnetia.framework.host.ProxyUserCallBackImpl;
import com.obnetia.openapi.JyslSDK;
import com.plugin.core.resources.SuperHostResources;
import com.prilelor.plugin.web.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HostBridgeTest extends SdkTestBase {
    /**
     * Created before the SDK starts; the tests read its values only after startDemo.
     */
    private final ProxyImpl proxy = new ProxyImpl();

    private boolean floatShown() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The float button is taken to be an ImageView added last to the decor view.
        return decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView;
    }

    private boolean logged(String msg) {
        // Matches whole messages logged under the SDK's tag.
        return ShadowLog.getLogsForTag("PrileLorSdk").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void initSetsTheDeviceUpThroughProxyImpl() throws Exception {
        // The ANDROID_ID set before the start is what getOaid reports here, so the test waits for
        // that value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        startDemo();
        waitUntil(() -> proxy.getOaid().equals("a1b2c3"));
        assertEquals("9130", proxy.getChannelId());
        // Two reads give the same GUID, equal to the one stored in preferences, so it is created
        // once and then reused.
        assertEquals(proxy.getGUIDDeviceId(), proxy.getGUIDDeviceId());
        assertEquals(proxy.getGUIDDeviceId(),
                activity.getSharedPreferences("prilelor_device", Context.MODE_PRIVATE).getString("guid", null));
    }

    @Test
    public void imeiOnlyWithPermission() throws Exception {
        startDemo();
        // The IMEI stays the same throughout and only the permission changes; without the
        // permission getImei gives an empty string, not null.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("864000000000001");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        proxy.initCleanImei26();
        assertEquals("864000000000001", proxy.getImei());
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        proxy.initCleanImei26();
        assertEquals("", proxy.getImei());
    }

    @Test
    public void configReadAndWrittenByName() throws Exception {
        startDemo();
        proxy.setDcConfig("JYSL_GAMEID", "2002");
        assertEquals("2002", proxy.getDcConfig("JYSL_GAMEID"));
        assertEquals("2002", JyslSDK.getInstance().getGameId());
        // Puts the demo's game id back; an unknown key gives null.
        proxy.setDcConfig("JYSL_GAMEID", "1001");
        assertNull(proxy.getDcConfig("NO_SUCH_KEY"));
    }

    @Test
    public void channelCallbackReachesTheSdk() throws Exception {
        startDemo();
        ProxyUserCallBackImpl channel = new ProxyUserCallBackImpl();
        channel.showFloat();
        assertTrue(floatShown());
        channel.closeFloat();
        assertFalse(floatShown());
        channel.showTips(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        channel.onDestroy();
        // onDestroy dismisses the tips dialog that showTips opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Login and logout through the channel give the same toasts as the demo buttons.
        assertTrue(toastAfter(() -> channel.login(activity)).startsWith("userid:"));
        assertEquals("注销成功", toastAfter(channel::logout));
    }

    @Test
    public void openThirdChannelCallsTheChannelMethodByName() throws Exception {
        startDemo();
        JSBridge bridge = new JSBridge();
        // The method name is read from the JSON, and params may be left out.
        bridge.openThirdChannel("{\"method\":\"showFloat\"}");
        assertTrue(floatShown());
        bridge.openThirdChannel("{\"method\":\"fly\",\"params\":\"{}\"}");
        // An unknown method name is logged, not thrown.
        assertTrue(logged("no channel method fly"));
    }

    @Test
    public void superHostResourcesAddsThePluginsAssets() throws Exception {
        startDemo();
        File apk = new File(activity.getCacheDir(), "plugin.apk");
        // Builds a minimal plugin APK, a zip with one asset, which is enough for the asset lookup.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/plugin.txt"));
            zip.write("from the plugin".getBytes(StandardCharsets.UTF_8));
        }
        SuperHostResources plugin = new SuperHostResources(activity, apk.getPath());
        try (InputStream in = plugin.getResources().getAssets().open("plugin.txt")) {
            assertEquals("from the plugin", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        SuperHostResources none = new SuperHostResources(activity, "/no/such.apk");
        // A missing APK falls back to the host's own resources.
        assertEquals("PrileLor Demo", none.getResources().getString(R.string.app_name));
    }

    @Test
    public void networkFeatureCallsNeverThrow() throws Exception {
        startDemo();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkFeatureHelper.startUsingFeature(cm, ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
        // On Robolectric these return -1 and false without throwing.
        assertEquals(-1, NetworkFeatureHelper.stopUsingFeature(cm, ConnectivityManager.TYPE_MOBILE, "enableHIPRI"));
        assertFalse(NetworkFeatureHelper.requestRouteToHost(cm, ConnectivityManager.TYPE_MOBILE, 0x0100007f));
    }
}
