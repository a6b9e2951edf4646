/*
 * Builds an X5WebView directly on an activity that is only constructed and checks that it loads a
 * given URL. It then sets up a full WebGameActivity and checks three things: the game uses an X5
 * view, that view loads the game page with mixed content mode 1, and a file chooser result is
 * passed back to its callback.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.prilelor.plugin.web.WebGameActivity;
import com.prilelor.plugin.web.impl.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Apart from WebGameTest: once an X5 web view is built, the X5 core counts as inited for the JVM. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest extends SdkTestBase {

    @Test
    public void x5WebViewLoadsAndTheGameUsesItOnceTheCoreIsInited() throws Exception {
        // Without setup the activity is only constructed, which is enough for it to act as the
        // view's context.
        WebGameActivity probe = Robolectric.buildActivity(WebGameActivity.class).get();
        X5WebView x5 = new X5WebView(probe, probe);
        x5.requestUrl("http://localhost/x5");
        assertEquals("http://localhost/x5", shadowOf((WebView) x5.getView()).getLastLoadedUrl());

        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class).setup().get();
        X5WebView gameView = (X5WebView) ((ViewGroup) game.findViewById(R.id.prilelor_mywebview)).getChildAt(0);
        ShadowWebView shadow = shadowOf((WebView) gameView.getView());
        waitUntil(() -> shadow.getLastLoadedUrl() != null);
        assertEquals(HttpContract.SDK_BASE_HOST + "game/play/1001", shadow.getLastLoadedUrl());
        assertEquals(1, gameView.getSettings().getMixedContentMode());

        List<Uri> chosen = new ArrayList<>();
        // The chooser starts an activity for result, and the callback gets nothing until that
        // result is delivered.
        gameView.getWebChromeClient().openFileChooser(chosen::add, "*/*", "");
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(List.of(), chosen);
        // An OK result whose data is a Uri hands exactly that one Uri to the callback.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(List.of(Uri.parse("content://files/1")), chosen);
    }
}
