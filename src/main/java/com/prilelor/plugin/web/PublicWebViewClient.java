/*
 * Shared page-lifecycle handling for both web view implementations, which forward their client
 * events here together with an IWebViewCallback. A page start shows the loading UI. A finish at
 * full progress hides it after a delay. Errors reach the UI only for game play URLs. Navigation is
 * sent either to the web view itself or to an outside app through an Intent. The view is cast to
 * SystemWebView or X5WebView where needed, so callers must pass one of those two.
 */
package com.prilelor.plugin.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.prilelor.plugin.web.impl.SystemWebView;
import com.prilelor.plugin.web.impl.X5WebView;

public class PublicWebViewClient {
    public static void onPageFinished(final View webview, final String url, final IWebViewCallback callback) {
        // onPageFinished can fire before loading is complete. Only a report at progress 100
        // schedules the UI change, so an earlier call does nothing.
        int progress = 0;

        if(webview instanceof SystemWebView){
            progress = ((SystemWebView) webview).getProgress();
        }else{
            progress = ((X5WebView) webview).getProgress();
        }

        if (progress == 100) {
            // The Handler binds to the calling thread's looper. After 3000 ms a blank page
            // switches to the logged-out loading state, and any other page drops the loading view
            // and the background.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (url.equals("about:blank")) {
                        callback.logoutloading();
                    }else {
                        callback.hideLoading();
                        callback.hideBackground();
                    }
                }
            }, 3000);
        }
    }

    public static void onPageStarted(View webview,String url, Bitmap favicon,IWebViewCallback callback) {
        callback.showLoading();
    }

    public static boolean shouldOverrideUrlLoading(View webview,String url) {
        // Any URL not beginning with http (which covers https too) is treated as an app scheme and
        // opened by whatever activity handles it. FLAG_ACTIVITY_NEW_TASK lets the view's context
        // start it even when that context is not an activity. Failures, such as no handler being
        // found, are only printed.
        if (!(url.startsWith("http") || url.startsWith("https"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webview.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Web links ending in .apk are handed to the system rather than loaded as a page.
            if (url.endsWith(".apk")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webview.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other web URLs load in this same view. Every branch reaches the return of true
                // below, which tells the engine not to load the URL itself.
                if(webview instanceof SystemWebView){
                    ((SystemWebView) webview).loadUrl(url);
                }else{
                    ((X5WebView) webview).loadUrl(url);
                }

            }
        }
        return true;
    }

    public static void onReceivedError(View view, int errorCode, String description, String failingUrl,IWebViewCallback callback) {
        handleReceivedError(failingUrl, callback);
    }

    public static void onReceivedError(View view, WebResourceRequest request, WebResourceError error,IWebViewCallback callback) {
        // The request's URL is read only on Lollipop and later; on earlier versions this overload
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handleReceivedError(request.getUrl().toString(), callback);
        }
    }

    private static void handleReceivedError(String url, IWebViewCallback callback) {
        // Errors for URLs outside the game play path, such as a failed image from another host,
        // are ignored, so only the play page shows the error UI.
        if (url.startsWith(HttpContract.SDK_BASE_HOST + "game/play/")) {
            callback.showError();
        }
    }
}
