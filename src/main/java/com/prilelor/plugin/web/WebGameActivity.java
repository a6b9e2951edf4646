/*
 * Hosts an H5 game in a web view and chooses the page it loads from the SDK's result codes.
 * onCreate builds the views, picks the X5 or system web view, registers the result callback and
 * then inits the SDK. The web view reports back through IWebViewCallback to show progress,
 * loading, error and background states. Lifecycle callbacks and activity results go to the JyslSDK
 * singleton, each after the super call.
 */
package com.prilelor.plugin.web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.obnetia.framework.callback.DcResultCallback;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.util.ResourcesUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.plugin.web.impl.IWebView;
import com.prilelor.plugin.web.impl.SystemWebView;
import com.prilelor.plugin.web.impl.X5WebView;
import com.tencent.smtt.sdk.QbSdk;

import org.json.JSONObject;

/**
 * The H5 game: the game page in a web view (X5 when its core is loaded), with the JS bridge akopenapi.
 */
public class WebGameActivity extends Activity implements IWebViewCallback {
    /**
     * Either X5WebView or SystemWebView, chosen once in onCreate; the retry button and the result
     * callback both use it.
     */
    private IWebView mWebView;
    private View mBackground;
    private View mLoading;
    private ProgressBar mProgress;
    private View mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through ResourcesUtil, so these
        // names must match the resources.
        setContentView(ResourcesUtil.getId(this, "prilelor_web_game", "layout"));
        mBackground = findViewById(ResourcesUtil.getId(this, "prilelor_web_background", "id"));
        mLoading = findViewById(ResourcesUtil.getId(this, "prilelor_loading", "id"));
        mProgress = findViewById(ResourcesUtil.getId(this, "prilelor_progress", "id"));
        mError = findViewById(ResourcesUtil.getId(this, "prilelor_error", "id"));
        findViewById(ResourcesUtil.getId(this, "prilelor_retry", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error view before reloading, so a retry that fails again can show it
                // anew through showError.
                mError.setVisibility(View.GONE);
                mWebView.againLoad();
            }
        });
        // X5 is used only if its core is already initialised at this moment; otherwise the system
        // web view serves for the activity's whole life.
        mWebView = QbSdk.isTbsCoreInited() ? new X5WebView(this, this) : new SystemWebView(this, this);
        ((ViewGroup) findViewById(ResourcesUtil.getId(this, "prilelor_mywebview", "id"))).addView(mWebView.getWebView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The callback is registered before init, so the answer to init reaches it.
        JyslSDK.getInstance().setResultCallback(new DcResultCallback() {
            @Override
            public void onResult(int resultCode, JSONObject obj) {
                // Code 1 loads the bare game page, code 3 loads it with the user id and token from
                // obj, code 7 blanks it, and any other code leaves the page as it is.
                if (resultCode == 1) {
                    mWebView.requestUrl(gameUrl());
                } else if (resultCode == 3) {
                    // Each value is URL-encoded, so a token such as a+b/c arrives as a%2Bb%2Fc
                    // rather than breaking the query.
                    mWebView.requestUrl(gameUrl() + "?userid=" + Uri.encode(obj.optString("userid"))
                            + "&token=" + Uri.encode(obj.optString("token")));
                } else if (resultCode == 7) {
                    // Blanks the page; logoutloading later brings the game page back.
                    mWebView.requestUrl("about:blank");
                }
            }
        });
        // Init comes before onCreate and after the callback is set.
        JyslSDK.getInstance().init(this);
        JyslSDK.getInstance().onCreate(savedInstanceState);
    }

    private String gameUrl() {
        return HttpContract.SDK_BASE_HOST + "game/play/" + JyslSDK.getInstance().getGameId();
    }

    @Override
    public void changeProgress(int progress) {
        mProgress.setProgress(progress);
    }

    @Override
    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void hideBackground() {
        mBackground.setVisibility(View.GONE);
    }

    @Override
    public void logoutloading() {
        // Shows the loading view first, so the blank page stays covered while the game page loads.
        showLoading();
        mWebView.requestUrl(gameUrl());
    }

    @Override
    public void showError() {
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the X5 web view takes file-chooser results; onFileChosen is called for every result
        // on this request code, with null when the result was cancelled or had no data.
        if (requestCode == X5WebView.FILE_CHOOSER_REQUEST_CODE && mWebView instanceof X5WebView) {
            ((X5WebView) mWebView).onFileChosen(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
        // The SDK sees every activity result, the file chooser's included.
        JyslSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JyslSDK.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JyslSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JyslSDK.getInstance().onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JyslSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JyslSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JyslSDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JyslSDK.getInstance().onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JyslSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JyslSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Clears the game-exits-itself flag before each back press so the SDK handles the key
        // itself; super is not called, so the activity does not finish here.
        JyslSDK.getInstance().setIsCpExitGame(false);
        JyslSDK.getInstance().onBackPressed();
    }
}
