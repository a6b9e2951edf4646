/*
 * Android system WebView set up for the SDK's pages and exposed through IWebView. The constructor
 * stores the IWebViewCallback, then installs settings, a WebViewClient, a WebChromeClient and a
 * JavaScript bridge. Both clients mostly log events and forward them, with that callback, to
 * PublicWebViewClient and PublicWebChromeClient, which drive the loading, progress and error UI.
 * JavaScript alerts appear as native dialogs on the SDK's current activity. Callers load pages
 * through requestUrl and reload with againLoad.
 */
package com.prilelor.plugin.web.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obnetia.framework.util.AppInfo;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.ResourcesUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.PublicWebChromeClient;
import com.prilelor.plugin.web.PublicWebViewClient;

public class SystemWebView extends WebView implements IWebView {

    /**
     * Receives the loading, progress and error events. It is set once in the constructor and must
     * be non-null, because the shared handlers call it directly.
     */
    private IWebViewCallback mCallback;

    public SystemWebView(Context context, IWebViewCallback callback) {
        super(context);
        this.mCallback = callback;

        // The field initializers for both clients run before this constructor body, so both
        // clients already exist when initialize installs them.
        initialize();
    }

    /**
     * Each page event is logged and then passed to the shared handler. shouldOverrideUrlLoading
     * returns the shared handler's answer, which is true, so the shared code decides every
     * navigation.
     */
    private WebViewClient webViewClient=new WebViewClient(){
        @Override
        public void onPageFinished(WebView webview, String url) {
            PublicWebViewClient.onPageFinished(webview,url,mCallback);
            DcLogUtil.e("onPageFinishedonPageFinished:");
        }

        @Override
        public void onPageStarted(WebView webview, String url, Bitmap favicon) {
            DcLogUtil.e("onPageStartedonPageStarted:");
            PublicWebViewClient.onPageStarted(webview,url,favicon,mCallback);
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            DcLogUtil.e("onReceivedError1111:");
            PublicWebViewClient.onReceivedError(webview,errorCode,description,failingUrl,mCallback);
        }

        // Newer engines call this overload with the request object; the shared handler reads its
        // URL only on Lollipop and later.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DcLogUtil.e("onReceivedError222:");
            PublicWebViewClient.onReceivedError(view,request,error,mCallback);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            return PublicWebViewClient.shouldOverrideUrlLoading(webview,url);
        }

    };

    /**
     * Holds the custom view callback and the two views that onHideCustomView swaps; all three
     * start null.
     */
    private WebChromeClient webChromeClient=new WebChromeClient(){
        View                          myNormalView;
        View                          myVideoView;
        CustomViewCallback            callback;

        @Override
        public void onHideCustomView() {
            // The callback is notified once and then cleared, so a repeated hide does not notify
            // it again.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                // 隐藏并且移除自定义的视频View
                ViewGroup parent = (ViewGroup) myVideoView
                        .getParent();
                parent.removeView(myVideoView);

                // 显示原始的View
                parent.addView(myNormalView);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            AlertDialog.Builder builder = null;
            // On Honeycomb and later the dialog uses the style resource looked up by name; older
            // versions use the default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(
                        JyslSDK.getInstance().getActivity(),
                        ResourcesUtil.getStyleId(
                                JyslSDK.getInstance().getActivity(), "myCorDialog"));
            } else {
                builder = new AlertDialog.Builder(JyslSDK.getInstance().getActivity());
            }

            // The title is the app's name, and the single confirm button only dismisses the
            // dialog.
            builder.setTitle(AppInfo.getAppName());
            builder.setMessage(message);

            builder.setCancelable(true);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The dialog is shown only while the activity is not finishing. Any failure to show it
            // is swallowed, so an alert never breaks the page.
            if (!JyslSDK.getInstance().getActivity().isFinishing() && builder != null) {
                try {
                    if (JyslSDK.getInstance().getActivity() != null)
                        builder.show();
                } catch (Exception e) {

                }
            }
            // The JavaScript result is confirmed at once, before the user presses the button, so
            // the script continues without waiting. Returning true stops the WebView from showing
            // its own alert as well.
            result.confirm();
            return true;
        }

        /**
         * 处理Console消息
         * @see android.webkit.WebChromeClient#onConsoleMessage(java.lang.String,
         * int, java.lang.String)
         */
        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public void onProgressChanged(WebView view, int newprogress) {
            // Unlike X5WebView, which calls the callback directly, progress goes through the
            // shared chrome handler here.
            PublicWebChromeClient.onProgressChanged(view, newprogress,mCallback);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // New-window requests, which the JavaScript setting below permits, are decided by the
            // shared handler.
            return PublicWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        /**
         * 处理PROMPT的相关的JS对话框 For example, handling an application of the window.prompt()
         * JavaScript method.
         *
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // If the shared handler takes the prompt, the prompt is confirmed with no value and
            // true is returned. Otherwise false lets the WebView show its default prompt.
            boolean handled = PublicWebChromeClient.onJsPrompt(view, url, message,defaultValue);
            if (handled) {
                result.confirm();
            }
            return handled;
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    };

    private void initialize() {
        // Settings are applied first, then the clients, then the bridge object that page scripts
        // reach as the global akopenapi.
        initWebViewSettings();
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        this.addJavascriptInterface(new JSBridge(), "akopenapi");
    }

    private void initWebViewSettings() {
        WebSettings localWebSettings = this.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置适应屏幕
        localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Wide viewport together with overview mode lays the page out at its viewport width and
        // scales it to fit the view.
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);

        // 设置是否支持缩放
        // 设置默认的变焦内置缩放控制
        localWebSettings.setSupportZoom(false);
        localWebSettings.setBuiltInZoomControls(false);

        localWebSettings.setSavePassword(false); //不保存密码
        localWebSettings.setAppCacheEnabled(true);     //开启应用缓存

        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setGeolocationEnabled(true);
        // DOM storage and the app cache are on, with the cache size cap set to the largest long
        // value.
        localWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // 开启插件
        localWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            localWebSettings.setAllowFileAccessFromFileURLs(false);
            localWebSettings.setAllowUniversalAccessFromFileURLs(false);
            localWebSettings.setAllowContentAccess(true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            localWebSettings.setDisplayZoomControls(false); //不展示控制键
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); //不允许https页面加载http内容
        }

        // Overscroll effects always show, while both scrollbars stay hidden.
        this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        //设置webView的userAgent，标识为游戏sdk调用
        String userAgent =localWebSettings.getUserAgentString()+" Android_JyslSdk_1.0.1";
        // The engine's default agent string is kept, and the SDK token is appended to its end.
        localWebSettings.setUserAgentString(userAgent);

        // Images load automatically only on KitKat and later; on older versions automatic image
        // loading is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            localWebSettings.setLoadsImagesAutomatically(true);
        } else {
            localWebSettings.setLoadsImagesAutomatically(false);
        }
    }

    public int getScreenWidth(Context context) {
        // Screen size comes from the given context's display metrics, in pixels, not from this
        // view's own size.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public void requestUrl(String url) {
        // Logs the URL, then loads it in this view. The load still passes through the client
        // above.
        DcLogUtil.e("url:" + url);
        this.loadUrl(url);
    }

    @Override
    public void againLoad(){
        // Reloads the current page, which fires the start and finish events again and so drives
        // the loading UI again.
        reload();
    }

    public static int dip2px(Context context, float dpValue) {
        // Converts dp to pixels using the display density. Adding 0.5 before the int cast rounds
        // positive values to the nearest pixel: for example, 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getWebView() {
        // Returns this view itself, so callers holding only the IWebView can place the actual
        // View.
        return this;
    }
}
