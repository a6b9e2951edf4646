/*
 * Static helpers that a web view chrome client can hand its events to. JS alerts become native
 * dialogs on the SDK's current activity, progress is passed on to an IWebViewCallback, and prompts
 * are recognised by a bridge prefix.
 */
package com.prilelor.plugin.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.view.View;

import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.util.ResourcesUtil;
import com.obnetia.openapi.JyslSDK;

/**
 * @Desc webview 辅助类
 */
public class PublicWebChromeClient {

    /**
     * 弹出js alert的对话框
     *
     * @param url
     * @param message
     */
    public static boolean onJsAlert(View view, String url, final String message) {
        AlertDialog.Builder build = null;
        // From API 11 on, the dialog uses the "myCorDialog" style, looked up by name; older
        // versions use the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            build = new AlertDialog.Builder(JyslSDK.getInstance().getActivity(),
                    ResourcesUtil.getStyleId(JyslSDK.getInstance().getActivity(), "myCorDialog"));
        } else {
            build = new AlertDialog.Builder(JyslSDK.getInstance().getActivity());
        }
        build.setTitle(PrileLorConfig.JYSL_GAMENAME);
        build.setMessage(message);
        build.setCancelable(true);
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is shown only while the activity is not finishing, and any exception from
        // show is dropped.
        if (!JyslSDK.getInstance().getActivity().isFinishing()
                && build != null
                && JyslSDK.getInstance().getActivity() != null) {
            try {
                build.show();
            } catch (Exception e) {
            }

        }
        // Returns true whether or not the dialog appeared.
        return true;
    }

    public static void onProgressChanged(View view, int newProgress, IWebViewCallback listener) {

        // The listener must be non-null.
        listener.changeProgress(newProgress);
    }

    public static boolean onJsPrompt(View view, String url, String message, String defaultValue) {
        // Returns true only for messages that start with "local_js_bridge::", so
        // "local_js_bridge::pay" gives true while null or any other text gives false.
        return message != null && message.startsWith("local_js_bridge::");
    }

    /**
     * 开辟新的webview
     *
     * @param view
     * @param isDialog
     * @param isUserGesture
     * @param resultMsg
     * @return
     */
    public static boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        return true;
    }
}
