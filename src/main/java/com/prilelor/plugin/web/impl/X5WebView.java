/*
 * WebView built on the com.tencent.smtt engine, sitting behind the same IWebView interface and
 * IWebViewCallback as SystemWebView. Construction applies settings and installs a client that
 * forwards page start, finish, error and navigation to PublicWebViewClient. It also installs a
 * chrome client for alerts, prompts, progress, cache quota and file picking, and registers the
 * akopenapi bridge. A file upload spans two calls: openFileChooser starts a picker activity and
 * keeps the page's callback, and the hosting activity must later pass the result to onFileChosen.
 */
package com.prilelor.plugin.web.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.obnetia.framework.util.DcLogUtil;
import com.prilelor.plugin.web.IWebViewCallback;
import com.prilelor.plugin.web.JSBridge;
import com.prilelor.plugin.web.PublicWebChromeClient;
import com.prilelor.plugin.web.PublicWebViewClient;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView implements IWebView {
	/** Request code of the file chooser; the activity hands its result to onFileChosen. */
	public static final int FILE_CHOOSER_REQUEST_CODE = 1;

	/**
	 * Receives the loading, progress and error events; set in the constructor.
	 */
	private IWebViewCallback mCallback;
	/**
	 * The page's pending upload callback. openFileChooser sets it and onFileChosen clears it; it
	 * is null when nothing is waiting.
	 */
	private ValueCallback<Uri> mUploadMessage;

	public X5WebView(Context context, IWebViewCallback callback) {		
		super(context);
		this.mCallback = callback;
		
		// Field initializers have already created both clients before this body runs, so they can
		// be installed here.
		initWebViewSettings();
		setWebViewClient(webViewClient);
		setWebChromeClient(webChromeClient);
	    this.addJavascriptInterface(new JSBridge(), "akopenapi");
	}	
	
	WebViewClient webViewClient = new WebViewClient() {
		/**
		 * 防止加载网页时调起系统浏览器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			DcLogUtil.e("shouldOverrideUrlLoading:"+url);
			return PublicWebViewClient.shouldOverrideUrlLoading(webView,url);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			PublicWebViewClient.onPageStarted(webView,url,favicon,mCallback);
		}

		@Override
		public void onPageFinished(final WebView webView, final String url) {
			PublicWebViewClient.onPageFinished(webView,url,mCallback);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only the string-based error callback is overridden in this client, so errors reach
			// the shared handler with the failing URL as a string.
			PublicWebViewClient.onReceivedError(view, errorCode, description, failingUrl, mCallback);
		}

	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		    // Grants twenty times the space asked for: for example, 2 MB needed gives a 40 MB
		    // quota.
		    quotaUpdater.updateQuota(spaceNeeded * 20);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		    intent.setType("*/*");
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    // The context must be an Activity for this cast. The chooser accepts any openable file
		    // type, and its result comes back under FILE_CHOOSER_REQUEST_CODE.
		    try{
		    	((Activity) X5WebView.this.getContext()).startActivityForResult(Intent.createChooser(intent, "choose files"), FILE_CHOOSER_REQUEST_CODE);
		    } catch (ActivityNotFoundException e){
		    	e.printStackTrace();
		    }
		    // The callback is kept even if no picker could be started, so it stays pending until
		    // onFileChosen is called.
		    mUploadMessage = valueCallback;
		}

		public boolean onJsAlert(WebView view, String url, String message,
								 final JsResult result) {
			// The shared handler's result is returned, but the alert is confirmed either way, so
			// the script never waits on it.
			boolean flag = PublicWebChromeClient.onJsAlert(view, url, message);
			result.confirm();
			return flag;
		}

		public void onProgressChanged(WebView view, int progress) {
			// Progress goes straight to the callback, not through the shared chrome handler.
			mCallback.changeProgress(progress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		/**
		 * 处理PROMPT的相关的JS对话框 For example, handling an application of the window.prompt() JavaScript method.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
								  String defaultValue, JsPromptResult result) {
			// A handled prompt is confirmed with no value; returning false leaves it to the
			// engine's default prompt.
			boolean handled = PublicWebChromeClient.onJsPrompt(view, url, message,defaultValue);
			if (handled) {
				result.confirm();
			}
			return handled;
		}

	};
	
	private void initWebViewSettings() {

		WebSettings localWebSettings = this.getSettings();
		// 设置WebView 启用Js
		localWebSettings.setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置适应屏幕
		localWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置是否支持缩放
		localWebSettings.setSupportZoom(false);
		localWebSettings.setBuiltInZoomControls(false);
		localWebSettings.setUseWideViewPort(true);
		localWebSettings.setLoadWithOverviewMode(true);

		 //隐藏水平和垂直滚动栏
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		localWebSettings.setSavePassword(false); //不保存密码
		localWebSettings.setAppCacheEnabled(true);     //开启应用缓存

		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setGeolocationEnabled(true);
		// The cache cap is the largest long value, and the quota callback above enlarges the quota
		// when it is reached.
		localWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		// 开启插件
		this.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// The framework's mixed-content constant is passed to the engine's own setting.
			localWebSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW); //不允许https页面加载http内容
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			localWebSettings.setDisplayZoomControls(false); //不展示控制键
		}

		this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		//application cache设置
		localWebSettings.setAllowFileAccess(true);
		localWebSettings.setDatabaseEnabled(true); //开启数据库存储
		// Database, app cache and geolocation stores live in private app directories; getDir
		// creates each one if it does not exist.
		localWebSettings.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
		localWebSettings.setAppCachePath(this.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
		localWebSettings.setGeolocationDatabasePath(this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

		// The Jelly Bean file access settings are wrapped so that an exception from the engine
		// does not stop the rest of the setup.
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				localWebSettings.setAllowFileAccessFromFileURLs(false);
				localWebSettings.setAllowUniversalAccessFromFileURLs(false);
				localWebSettings.setAllowContentAccess(true);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// createInstance must come before getInstance; sync then pushes cookie state to storage.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();


		// Same agent token as SystemWebView, appended to the engine's default string.
		String userAgent =localWebSettings.getUserAgentString()+" Android_JyslSdk_1.0.1";
		localWebSettings.setUserAgentString(userAgent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			localWebSettings.setLoadsImagesAutomatically(true);
		} else {
			localWebSettings.setLoadsImagesAutomatically(false);
		}

	}

	@Override
	public void requestUrl(String url) {	
		DcLogUtil.e("url:" + url);
		this.loadUrl(url);
	}

	@Override
	public void againLoad(){
		reload();
	}


	/** Hands the file picked in the chooser (null when none) to the page's file input. */
	public void onFileChosen(Uri uri) {
		// Delivers the value once and clears the field, so a second call does nothing until
		// another chooser opens.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}
	}

	@Override
	public View getWebView() {
		return this;
	}
}
