/*
 * Runs the demo under Robolectric, or the H5 game activity when the system property activity is
 * web, and prints what a person would check: the buttons, the first toast or the loaded URLs, and
 * a PNG screenshot of the window. It asserts nothing of its own beyond waitUntil's time-out.
 */
package com.prilelor.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.WebGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app on Robolectric, its host here, against the SDK server stand-in (README: the start
 * command). Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends SdkTestBase {

    @Test
    public void start() throws Exception {
        // Selected with -Dactivity=web; any other value, or none, starts MainActivity.
        if ("web".equals(System.getProperty("activity"))) {
            startWebGame();
            return;
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first toast marks the end of init.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        printButtons(activity.getWindow().getDecorView());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        screenshot(activity, "target/screenshot.png");
    }

    /** The H5 game: prints the URL loaded after init, and after a login through the JS bridge. */
    private void startWebGame() throws Exception {
        Activity activity = Robolectric.buildActivity(WebGameActivity.class).setup().get();
        // The web view is the container's only child, at index 0; the cast to WebView holds only
        // when the system web view was chosen.
        ShadowWebView webView = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.prilelor_mywebview)).getChildAt(0));
        waitUntil(() -> webView.getLastLoadedUrl() != null);
        System.out.println("loaded: " + webView.getLastLoadedUrl());
        ((JSBridge) webView.getJavascriptInterface("akopenapi")).login();
        // Login reaches the activity's result callback, which reloads the game URL with token= in
        // its query.
        waitUntil(() -> webView.getLastLoadedUrl().contains("token="));
        System.out.println("loaded: " + webView.getLastLoadedUrl());
        screenshot(activity, "target/screenshot.png");
    }

    /**
     * Walks the view tree depth first and prints buttons in layout order; a button's own children
     * are not searched.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and quality 100 has no effect on PNG,
        // which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
