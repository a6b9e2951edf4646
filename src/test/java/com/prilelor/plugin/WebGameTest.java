/*
 * Drives WebGameActivity under Robolectric through three handles: its SystemWebView child, the
 * object registered as the "akopenapi" JavaScript interface, and the web view's clients reached
 * through the ShadowWebView. Every test first calls startGame, which fills the four fields below
 * that the rest of the test then shares. The tests then call a client callback or a bridge method.
 * They check what follows: the loaded URL, which views are visible, started intents, dialogs, log
 * lines, or what the test server recorded.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.PublicWebViewClient;
import com.prilelor.plugin.web.WebGameActivity;
import com.prilelor.plugin.web.impl.SystemWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebGameTest extends SdkTestBase {
    /**
     * Set by startGame. JUnit makes a new test instance for each test method, so these fields
     * never carry over from one test to the next.
     */
    private WebGameActivity game;
    private SystemWebView webView;
    private ShadowWebView shadow;
    private JSBridge bridge;

    private void startGame() throws Exception {
        game = Robolectric.buildActivity(WebGameActivity.class).setup().get();
        // The web view is taken as the first child of the prilelor_mywebview container, so the
        // cast fails if anything else sits at index 0.
        webView = (SystemWebView) ((ViewGroup) game.findViewById(R.id.prilelor_mywebview)).getChildAt(0);
        shadow = shadowOf(webView);
        bridge = (JSBridge) shadow.getJavascriptInterface("akopenapi");
        // Blocks until the first load has happened, so later calls to getLastLoadedUrl in a test
        // never return null.
        waitUntil(() -> shadow.getLastLoadedUrl() != null);
    }

    private String gameUrl() {
        // This is the game page for id 1001, the same id that bridge.getgameid returns in
        // bridgeGettersAndBadJson.
        return HttpContract.SDK_BASE_HOST + "game/play/1001";
    }

    private boolean visible(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void gamePageFollowsInitLoginAndLogout() throws Exception {
        startGame();
        // Before login, the game page is loaded bare, with no query string.
        assertEquals(gameUrl(), shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        bridge.login();
        // Login reloads the page with the query appended. The greedy ".*token=" removes everything
        // up to the last "token=", so "...?userid=10000&token=abc" leaves "abc".
        waitUntil(() -> shadow.getLastLoadedUrl().contains("token="));
        String token = shadow.getLastLoadedUrl().replaceAll(".*token=", "");
        // The userid in the URL must be the one the server has mapped to that token.
        assertEquals(gameUrl() + "?userid=" + server.tokens.get(token) + "&token=" + token, shadow.getLastLoadedUrl());
        bridge.beQuit();
        // beQuit blanks the page, and the server's token map ends up empty, so the session's token
        // was removed.
        waitUntil(() -> shadow.getLastLoadedUrl().equals("about:blank"));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void loadingProgressBackgroundAndLogoutLoading() throws Exception {
        startGame();
        shadow.getWebViewClient().onPageStarted(webView, gameUrl(), null);
        // Once a page has started, 60 percent progress must move the progress bar and leave the
        // loading layer shown.
        shadow.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, ((ProgressBar) game.findViewById(R.id.prilelor_progress)).getProgress());
        assertTrue(visible(R.id.prilelor_loading));
        // This is a separate view whose progress is fixed at 100, so the static onPageFinished
        // sees a completed load without a real page load.
        SystemWebView loaded = new SystemWebView(game, game) {
            @Override
            public int getProgress() {
                return 100;
            }
        };
        PublicWebViewClient.onPageFinished(loaded, gameUrl(), game);
        // Idles the main looper for 3000 ms, so work posted with a delay up to that runs before
        // the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(visible(R.id.prilelor_loading));
        assertFalse(visible(R.id.prilelor_web_background));
        shadow.getWebViewClient().onPageFinished(webView, gameUrl());
        // A finish for about:blank brings the loading layer back, while the activity's web view
        // still has the game page as its last URL.
        PublicWebViewClient.onPageFinished(loaded, "about:blank", game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(visible(R.id.prilelor_loading));
        assertEquals(gameUrl(), shadow.getLastLoadedUrl());
    }

    @Test
    public void errorViewOnlyForTheGamePageAndItsRetryReloads() throws Exception {
        startGame();
        // An error for a URL other than the game page must leave the error view hidden; only an
        // error for the game URL shows it.
        shadow.getWebViewClient().onReceivedError(webView, -2, "failed", "http://other.example/x.png");
        assertFalse(visible(R.id.prilelor_error));
        shadow.getWebViewClient().onReceivedError(webView, -2, "failed", gameUrl());
        assertTrue(visible(R.id.prilelor_error));
        // Retry hides the error view again and calls reload exactly once.
        game.findViewById(R.id.prilelor_retry).performClick();
        assertFalse(visible(R.id.prilelor_error));
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void linksOtherThanPagesGoToAnIntent() throws Exception {
        startGame();
        // A non-http scheme goes out as an ACTION_VIEW intent carrying the same URL as data.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://pay?id=1");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://pay?id=1", intent.getDataString());
        // An http link ending in .apk also goes to an intent instead of loading in the page.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://dl.example/game.apk");
        assertEquals("http://dl.example/game.apk", shadowOf(game).getNextStartedActivity().getDataString());
        // A plain http page starts no activity and is loaded into the web view instead.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/next");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("http://example.com/next", shadow.getLastLoadedUrl());
    }

    @Test
    public void jsAlertAndPrompt() throws Exception {
        startGame();
        List<String> results = new ArrayList<>();
        // The lambda runs when the JsResult is confirmed or cancelled, and it records "confirmed"
        // each time.
        JsResult result = new JsResult(r -> results.add("confirmed"));
        // The alert is handled and shows a dialog with the page message and the app title. The
        // result is already completed before any button press.
        assertTrue(shadow.getWebChromeClient().onJsAlert(webView, gameUrl(), "hello", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        assertEquals("PrileLor Demo", shadowOf(alert).getTitle().toString());
        assertEquals(List.of("confirmed"), results);
        // A prompt with the local_js_bridge:: prefix is consumed and completed. A plain prompt
        // returns false, which leaves it to the WebView's default handling.
        assertTrue(shadow.getWebChromeClient().onJsPrompt(webView, gameUrl(), "local_js_bridge::login", "", new JsPromptResult(r -> results.add("prompt"))));
        assertEquals(List.of("confirmed", "prompt"), results);
        assertFalse(shadow.getWebChromeClient().onJsPrompt(webView, gameUrl(), "name?", "", null));
        // Even after finish, an alert is still reported as handled and its result still completes.
        game.finish();
        assertTrue(shadow.getWebChromeClient().onJsAlert(webView, gameUrl(), "bye", result));
        assertEquals(List.of("confirmed", "prompt", "confirmed"), results);
    }

    @Test
    public void bridgeReportsRolesPayAndEvents() throws Exception {
        startGame();
        String role = "{\"roleid\":\"7\",\"rolename\":\"h5\",\"rolelevel\":3,\"serverid\":\"2\",\"servername\":\"s2\",\"fightvalue\":900}";
        bridge.createrole(role);
        bridge.entergame(role);
        bridge.roleuplevel(role);
        bridge.loadingFinish();
        bridge.logAction("{\"step\":1}");
        // Three role calls, loadingFinish and logAction must yield four role reports and one event
        // on the server. They may arrive in any order, hence the sort below.
        waitUntil(() -> server.roles.size() == 4 && server.events.size() == 1);
        List<String> reports = new ArrayList<>();
        // Each report is flattened to type:roleid:rolelevel:rolepower, and a missing field prints
        // as null. So the arrive report carries no role fields, create and enter send an empty
        // rolepower, and only levelup sends the fightvalue 900.
        server.roles.forEach(r -> reports.add(r.get("type") + ":" + r.get("roleid") + ":" + r.get("rolelevel") + ":" + r.get("rolepower")));
        reports.sort(null);
        assertEquals(List.of("arrive:null:null:null", "create:7:3:", "enter:7:3:", "levelup:7:3:900"), reports);
        assertEquals("{\"step\":1}", server.events.get(0).get("content"));

        // The pay dialog shows the product name and price on two lines. The integer 6 appears as
        // 6.0, so the price is read as a double.
        bridge.pay("{\"productname\":\"金币\",\"price\":6}");
        assertEquals("金币\n￥6.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void bridgeGettersAndBadJson() throws Exception {
        startGame();
        // These getters return fixed values from the demo setup.
        assertEquals("1001", bridge.getgameid());
        assertEquals("com.prilelor.plugin", bridge.getpkg());
        assertEquals("prilelor_demo_key", bridge.getgamekey());
        assertEquals("9130", bridge.getchannelid());
        assertEquals("1", bridge.getsdkpartnerid());
        // Malformed JSON must not throw. Each failure writes its own message under the PrileLorSdk
        // tag instead.
        bridge.createrole("not json");
        bridge.openThirdChannel("{");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("PrileLorSdk").forEach(l -> logged.add(l.msg));
        assertTrue(logged.contains("createRole出错!"));
        assertTrue(logged.contains("调起第三方出错!"));
    }

    @Test
    public void bridgeRealNameCalls() throws Exception {
        startGame();
        List<String> results = new ArrayList<>();
        // The callback records code:status from each result's JSON; a missing status gives 0
        // through optInt.
        JyslSDK.getInstance().setResultCallback((code, obj) -> results.add(code + ":" + obj.optInt("status")));
        bridge.getCertificationInfo();
        JyslSDK.getInstance().login();
        // getCertificationInfo and login each deliver one callback, in order: 16:0 and then 3:0.
        waitUntil(() -> results.size() == 2);
        // openIdCheck shows an alert dialog and adds no callback, so the list still holds two
        // entries.
        bridge.openIdCheck();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("16:0", "3:0"), results);
    }
}
