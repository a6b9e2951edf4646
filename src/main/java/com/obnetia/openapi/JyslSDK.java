/*
 * Singleton that drives the SDK for one game activity. init stores the activity and registers with
 * the server. After that, login, logout, pay, role reports, real-name checks and dialogs reach the
 * server through DcHttp. Every result goes to the game's DcResultCallback on the main thread, as a
 * code and JSON: 1/2 init, 3/4 login, 7/8 logout, 9/10/11 pay, 13 pay cancel, 14 exit cancel, 16
 * certification, 17 real-name. The shared state is mInited from init and mUserId/mToken from
 * login; a non-null token marks a logged-in user. Dialogs open through show, so onDestroy can
 * close them.
 */
package com.obnetia.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetia.framework.PrileLorConfig;
import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.callback.DcResultCallback;
import com.obnetia.framework.callback.IShowLogoCallBack;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.handler.CrashHandler;
import com.obnetia.framework.host.ProxyImpl;
import com.obnetia.framework.host.ProxyUserCallBackImpl;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.ResourcesUtil;
import com.plugin.standard.ISdkInner;
import com.plugin.standard.SQSdkInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's public face. It answers through the DcResultCallback, on the main thread, with the
 * result codes that the demo's MainActivity handles; it talks to the SDK server through DcHttp.
 */
public class JyslSDK {
    /**
     * Codes that showLogo passes to IShowLogoCallBack.onFinished.
     */
    private static final int LOGO_SUCCESS = 1;
    private static final int LOGO_FAILED = 0;
    /**
     * Message of the tips dialog opened by showTips.
     */
    private static final String TIPS_TEXT = "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。"
            + "适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。";
    /**
     * Question shown on the exit dialog opened by onBackPressed.
     */
    private static final String EXIT_TEXT = "确定要退出游戏吗？";

    private static JyslSDK sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Source of the channel id and the device ids sent at init and login.
     */
    private final ISdkInner mSdkInner = new ProxyImpl();
    /** The channel interface that openThirdChannel reaches. */
    private final SQSdkInterface mChannel = new ProxyUserCallBackImpl();
    /**
     * Every dialog opened through show. Dialogs stay in the list after they close, until onDestroy
     * dismisses them all and clears the list.
     */
    private final List<Dialog> mDialogs = new ArrayList<>();

    private Activity mActivity;
    private DcResultCallback mCallback;
    /**
     * Set only by init's server answer; while it is false, login refuses with code 4.
     */
    private boolean mInited;
    private boolean mIsCpExitGame;
    /**
     * Null until a login succeeds, and null again after logout. logout, openIdCheck,
     * getCertificationInfo and the exit dialog treat a null token as nobody logged in.
     */
    private String mUserId;
    private String mToken;
    /**
     * The dialog from showTips, kept so the next call can close it first.
     */
    private Dialog mTipsDialog;
    /**
     * Non-null while showFloat's view is added, which blocks a second one.
     */
    private ImageView mFloatView;

    /**
     * Created lazily; synchronized so all threads share one instance.
     */
    public static synchronized JyslSDK getInstance() {
        if (sInstance == null) {
            sInstance = new JyslSDK();
        }
        return sInstance;
    }

    public void setResultCallback(DcResultCallback callback) {
        mCallback = callback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void init(Activity activity) {
        // Stored first, because getGamePkg dereferences it while the init request is built, and
        // other SDK parts read it through getActivity.
        mActivity = activity;
        // Skipped when the default uncaught-exception handler is already a CrashHandler, as on a
        // second init.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.register(activity.getApplication());
        }
        mSdkInner.readAdChannel();
        mSdkInner.initCleanImei26();
        mSdkInner.startOaid();
        // Success gives code 1 with the server's data, anything else gives 2 with the reason.
        // mInited follows the answer, so a failed init keeps login blocked.
        DcHttp.post("sdk/init", new DcHttp.Callback() {
            @Override
            public void onResult(JSONObject answer) {
                mInited = isOk(answer);
                callback(mInited ? 1 : 2, mInited ? data(answer) : failure(answer));
            }
        }, "gameid", getGameId(), "gamekey", getGameKey(), "channelid", getChannelId(),
                "deviceid", mSdkInner.getGUIDDeviceId(), "imei", mSdkInner.getImei(),
                "oaid", mSdkInner.getOaid(), "pkg", getGamePkg());
    }

    public void login() {
        // Refused before a successful init. When called on the main thread, the code-4 result
        // arrives before login returns, because runOnMain runs it inline.
        if (!mInited) {
            callback(4, failure("SDK not inited"));
            return;
        }
        DcHttp.post("sdk/login", new DcHttp.Callback() {
            @Override
            public void onResult(JSONObject answer) {
                if (!isOk(answer)) {
                    callback(4, failure(answer));
                    return;
                }
                JSONObject user = data(answer);
                // optString gives "" for a missing key, so after any successful login mToken is
                // non-null even if the server sent no token.
                mUserId = user.optString("userid");
                mToken = user.optString("token");
                callback(3, user);
            }
        }, "gameid", getGameId(), "deviceid", mSdkInner.getGUIDDeviceId());
    }

    public void logout() {
        // Checks the token, not mInited. A failed logout leaves the user logged in.
        if (mToken == null) {
            callback(8, failure("nobody is logged in"));
            return;
        }
        DcHttp.post("sdk/logout", new DcHttp.Callback() {
            @Override
            public void onResult(JSONObject answer) {
                if (!isOk(answer)) {
                    callback(8, failure(answer));
                    return;
                }
                mUserId = null;
                mToken = null;
                callback(7, data(answer));
            }
        }, "userid", mUserId, "token", mToken);
    }

    /** Shows the order; confirm sends it to billing, cancel answers 13. */
    public void pay(final DcPayParam payParam) {
        // Dialogs must be built on the main thread, so the confirm step is posted there when pay
        // is called from another thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // For example, the name "Gems" with price 6 shows "Gems", then "￥6.0" on the next
                // line.
                showTipsDialog(payParam.getProductName() + "\n￥" + payParam.getPrice(), new Runnable() {
                    @Override
                    public void run() {
                        sendPay(payParam);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callback(13, failure("pay cancelled"));
                    }
                });
            }
        });
    }

    /**
     * Sends whatever mUserId and mToken hold; null values go out empty.
     */
    private void sendPay(DcPayParam p) {
        DcHttp.post("sdk/pay", new DcHttp.Callback() {
            @Override
            public void onResult(JSONObject answer) {
                if (!isOk(answer)) {
                    callback(11, failure(answer));
                    return;
                }
                JSONObject order = data(answer);
                int state = order.optInt("state");
                // The order's state selects the code: 1 gives 9, 2 gives 10, and anything else
                // gives 11, including a missing state, which reads as 0.
                callback(state == 1 ? 9 : state == 2 ? 10 : 11, order);
            }
        }, "gameid", getGameId(), "userid", mUserId, "token", mToken, "cpbill", p.getCpBill(),
                "productid", p.getProductId(), "productname", p.getProductName(), "productdesc", p.getProductDesc(),
                "serverid", p.getServerId(), "servername", p.getServerName(), "roleid", p.getRoleId(),
                "rolename", p.getRoleName(), "rolelevel", String.valueOf(p.getRoleLevel()),
                "price", String.valueOf(p.getPrice()), "extension", p.getExtension());
    }

    public void createRole(DcRoleParam roleParam) {
        sendRole("create", roleParam);
    }

    public void enterGame(DcRoleParam roleParam) {
        sendRole("enter", roleParam);
    }

    public void roleUpLevel(DcRoleParam roleParam) {
        sendRole("levelup", roleParam);
    }

    /** The game reached its role page. */
    public void arriveRole() {
        // Sends only the type, game and user, with no role fields.
        DcHttp.post("sdk/role", null, "type", "arrive", "gameid", getGameId(), "userid", mUserId);
    }

    /**
     * Shared by the three role reports. No answer is awaited, so failures appear only in DcHttp's
     * log.
     */
    private void sendRole(String type, DcRoleParam r) {
        DcHttp.post("sdk/role", null, "type", type, "gameid", getGameId(), "userid", mUserId,
                "roleid", r.getRoleId(), "rolename", r.getRoleName(), "rolelevel", String.valueOf(r.getRoleLevel()),
                "serverid", r.getServerId(), "servername", r.getServerName(),
                "rolecreatetime", r.getRoleCreateTime(), "roleleveltime", r.getRoleLevelTime(),
                "rolepower", r.getRolePower());
    }

    public void logAction(String jsObj) {
        // Posted to the same event path as crash events, with the game's JSON text as content.
        DcHttp.post("sdk/event", null, "name", "logAction", "type", "action", "content", jsObj, "extra", "");
    }

    public String getGameId() {
        return PrileLorConfig.JYSL_GAMEID;
    }

    public String getGameKey() {
        return PrileLorConfig.JYSL_GAMEKEY;
    }

    public String getGamePkg() {
        // Needs init to have stored the activity.
        return mActivity.getPackageName();
    }

    public String getChannelId() {
        return mSdkInner.getChannelId();
    }

    public String getSdkPartnerid() {
        return PrileLorConfig.JYSL_PARTNERID;
    }

    /** Shows the drawable named imageName full screen for time ms, then calls back. */
    public void showLogo(Activity activity, String imageName, int time, final IShowLogoCallBack callBack) {
        // getIdentifier gives 0 when no drawable has that name. The failure is then reported at
        // once, on the caller's thread, and no dialog opens.
        int imageId = ResourcesUtil.getId(activity, imageName, "drawable");
        if (imageId == 0) {
            callBack.onFinished("no image named " + imageName, LOGO_FAILED);
            return;
        }
        // Uses the activity passed in, not the one from init. show tracks the dialog, so onDestroy
        // also closes it if the timer has not run yet.
        final Dialog dialog = new Dialog(activity, ResourcesUtil.getStyleId(activity, "FullScreenDialogStyle"));
        ImageView image = new ImageView(activity);
        image.setId(ResourcesUtil.getId(activity, "iv_logo", "id"));
        image.setImageResource(imageId);
        dialog.setContentView(image);
        dialog.setCancelable(false);
        show(dialog);
        // After time ms, on the main thread, the logo closes and success is reported; 2000, for
        // example, keeps it up for two seconds.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                callBack.onFinished("success", LOGO_SUCCESS);
            }
        }, time);
    }

    /** true: the game shows its own exit; the SDK's back key does nothing. */
    public void setIsCpExitGame(boolean isCpExitGame) {
        mIsCpExitGame = isCpExitGame;
    }

    public void onBackPressed() {
        if (mIsCpExitGame) {
            return;
        }
        // Captured now, so the exit button finishes the activity that was current when the dialog
        // opened.
        final Activity activity = mActivity;
        showTipsDialog(EXIT_TEXT, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Code 14 goes out only when nobody is logged in; for a logged-in user, cancel
                // just closes the dialog.
                if (mToken == null) {
                    callback(14, failure("exit cancelled"));
                }
            }
        });
    }

    public void showTips(final boolean isShowTips) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Any earlier tips dialog is closed first, so at most one is held; showTips(false)
                // only closes it.
                if (mTipsDialog != null) {
                    mTipsDialog.dismiss();
                    mTipsDialog = null;
                }
                if (isShowTips) {
                    // With null actions, both buttons only close the dialog.
                    mTipsDialog = showTipsDialog(TIPS_TEXT, null, null);
                }
            }
        });
    }

    public void showFloat() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only one float view exists at a time.
                if (mFloatView != null) {
                    return;
                }
                // Attached to the window's decor view at the start edge, centred vertically.
                mFloatView = new ImageView(mActivity);
                mFloatView.setImageResource(ResourcesUtil.getId(mActivity, "prilelor_float", "drawable"));
                ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mFloatView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.START | Gravity.CENTER_VERTICAL));
            }
        });
    }

    public void closeFloat() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The view is removed from whatever parent holds it. The field is cleared either
                // way, so showFloat can add a new one.
                if (mFloatView != null && mFloatView.getParent() != null) {
                    ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
                }
                mFloatView = null;
            }
        });
    }

    /** The real-name form; its answer (or a cancel) comes back as code 17. */
    public void openIdCheck() {
        // The token check runs on the calling thread; only the form is built on the main thread.
        if (mToken == null) {
            callback(17, failure("nobody is logged in"));
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final EditText name = new EditText(mActivity);
                name.setHint("姓名");
                final EditText idCard = new EditText(mActivity);
                idCard.setHint("身份证号");
                LinearLayout form = new LinearLayout(mActivity);
                form.setOrientation(LinearLayout.VERTICAL);
                form.addView(name);
                form.addView(idCard);
                show(new AlertDialog.Builder(mActivity, ResourcesUtil.getStyleId(mActivity, "myCorDialog"))
                        .setTitle("实名认证")
                        .setView(form)
                        .setCancelable(false)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the typed name and ID number with the user's token, and
                                // answers 17 with the server's data or the reason. AlertDialog
                                // closes itself on either button.
                                DcHttp.post("sdk/idcheck", new DcHttp.Callback() {
                                    @Override
                                    public void onResult(JSONObject answer) {
                                        callback(17, isOk(answer) ? data(answer) : failure(answer));
                                    }
                                }, "userid", mUserId, "token", mToken, "name", name.getText().toString(),
                                        "idcard", idCard.getText().toString());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback(17, failure("real-name check cancelled"));
                            }
                        })
                        .create());
            }
        });
    }

    public void getCertificationInfo() {
        if (mToken == null) {
            callback(16, failure("nobody is logged in"));
            return;
        }
        // Answers 16 with the server's data or the reason.
        DcHttp.post("sdk/certification", new DcHttp.Callback() {
            @Override
            public void onResult(JSONObject answer) {
                callback(16, isOk(answer) ? data(answer) : failure(answer));
            }
        }, "userid", mUserId, "token", mToken);
    }

    /** Calls the channel interface's method of that name: with params when it takes a String, else with nothing. */
    public void operatChannelPluginMethod(String method, String params) {
        // getMethods lists public methods, inherited ones included, in no set order. The first one
        // whose name matches and that takes one String or nothing is called, so when both
        // overloads exist, either may run.
        for (Method m : mChannel.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            boolean takesString = types.length == 1 && types[0] == String.class;
            if (!m.getName().equals(method) || !(takesString || types.length == 0)) {
                continue;
            }
            try {
                if (takesString) {
                    m.invoke(mChannel, params);
                } else {
                    m.invoke(mChannel);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Call errors are logged and the search still ends; a failing match is not retried
                // with another overload.
                DcLogUtil.e("channel method " + method + " failed: " + e);
            }
            return;
        }
        // Reached only when no method matched both the name and an accepted parameter list.
        DcLogUtil.e("no channel method " + method);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Closes the float and every SDK dialog still open. */
    public void onDestroy() {
        // closeFloat runs at once on the main thread, or is posted there when onDestroy is called
        // from another thread.
        closeFloat();
        // Dialog.dismiss does nothing for a dialog that is already closed, so the whole list is
        // dismissed without checks.
        for (Dialog dialog : mDialogs) {
            dialog.dismiss();
        }
        mDialogs.clear();
        mTipsDialog = null;
    }

    /** The tips dialog with the message; either button closes it, then runs its action. */
    private Dialog showTipsDialog(String message, Runnable onSure, Runnable onCancel) {
        // Not cancelable, so back and outside touches leave it open and only the buttons close it.
        // The layout must contain the dialog_message, tips_sure and tips_cancel views.
        Dialog dialog = new Dialog(mActivity, ResourcesUtil.getStyleId(mActivity, "myCorDialog"));
        dialog.setContentView(ResourcesUtil.getId(mActivity, "prilelor_tips_dialog_v2", "layout"));
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(ResourcesUtil.getId(mActivity, "dialog_message", "id"))).setText(message);
        closeOnClick(dialog, "tips_sure", onSure);
        closeOnClick(dialog, "tips_cancel", onCancel);
        show(dialog);
        return dialog;
    }

    private void closeOnClick(final Dialog dialog, String buttonId, final Runnable action) {
        dialog.findViewById(ResourcesUtil.getId(mActivity, buttonId, "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the action runs, so an action that opens another dialog
                // or finishes the activity starts after this one is gone.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    private void show(Dialog dialog) {
        // Every SDK dialog passes through here so onDestroy can find it.
        mDialogs.add(dialog);
        dialog.show();
    }

    /**
     * Results always reach the game on the main thread; when no callback is set, they are dropped.
     */
    private void callback(final int code, final JSONObject obj) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onResult(code, obj);
                }
            }
        });
    }

    private void runOnMain(Runnable action) {
        // On the main thread the action runs inline, so a result can arrive before the calling
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mMainHandler.post(action);
        }
    }

    private static boolean isOk(JSONObject answer) {
        // A null answer (server not reached) and a missing code, which reads as -1, both count as
        // failure; only code 0 succeeds.
        return answer != null && answer.optInt("code", -1) == 0;
    }

    private static JSONObject data(JSONObject answer) {
        // A missing or non-object data gives an empty object, so callers can read fields without a
        // null check.
        JSONObject data = answer.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static JSONObject failure(JSONObject answer) {
        // Uses the server's msg text, or a fixed note when no answer came.
        return failure(answer == null ? "SDK server not reached" : answer.optString("msg"));
    }

    /** A failed call's result: status 0 and why. */
    private static JSONObject failure(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", 0);
            obj.put("msg", msg);
        } catch (JSONException e) {
            DcLogUtil.e("failure: " + e);
        }
        return obj;
    }
}
