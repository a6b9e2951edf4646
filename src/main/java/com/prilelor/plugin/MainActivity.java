/*
 * Demo screen that drives the JyslSDK by hand. onCreate sets this activity as the click listener
 * for nine buttons, registers one result callback and then starts SDK init. In onClick, each
 * button builds fixed sample role or payment data and calls the matching SDK method. Every outcome
 * comes back through the single callback, keyed by an integer result code. The isInitSuccess flag
 * links the two paths: only the callback sets it, and only the login click reads it. Each
 * lifecycle method calls super first and then forwards the same event to the SDK.
 */
package com.prilelor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.callback.DcResultCallback;
import com.obnetia.framework.callback.IShowLogoCallBack;
import com.obnetia.openapi.JyslSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button initBtn;// 初始化
    private Button mLogin;// 登录
    private Button mLogout;// 注销
    private Button mPay;// 支付
    private Button createRole;// 创建角色
    private Button enterGame;// 创角进入游戏
    private Button levelUpdate;// 角色升级
    private Button gameInfo;// 游戏信息
    private Button showLogo;
    /**
     * Set to true only by result code 1 and never cleared here, so after one successful init,
     * login stays allowed for the rest of this activity's life.
     */
    private boolean isInitSuccess = false;// 是否初始化成功
    private Context mContext;
    /**
     * One reused Toast, created on the first showToast call; later messages replace its text, so a
     * quick run of results shows only the latest instead of queueing.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime instead of through generated
        // constants. Each name used here must exist in this package's resources, because
        // getIdentifier returns 0 for an unknown name and the lookup then finds no view.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        mContext = getApplicationContext();
        initBtn = this.findViewById(getResources().getIdentifier("init", "id", getPackageName()));
        mLogin = this.findViewById(getResources().getIdentifier("login", "id", getPackageName()));
        mLogout = this.findViewById(getResources().getIdentifier("logout", "id", getPackageName()));
        mPay = this.findViewById(getResources().getIdentifier("pay", "id", getPackageName()));
        createRole = this.findViewById(getResources().getIdentifier("createRole", "id", getPackageName()));
        enterGame = this.findViewById(getResources().getIdentifier("enterGame", "id", getPackageName()));
        levelUpdate = this.findViewById(getResources().getIdentifier("levelUpdate", "id", getPackageName()));
        gameInfo = this.findViewById(getResources().getIdentifier("gameInfo", "id", getPackageName()));
        showLogo = this.findViewById(getResources().getIdentifier("ShowLogo", "id", getPackageName()));


        // All buttons share this activity as their listener, and onClick tells them apart by
        // object identity.
        initBtn.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mPay.setOnClickListener(this);
        createRole.setOnClickListener(this);
        enterGame.setOnClickListener(this);
        levelUpdate.setOnClickListener(this);
        gameInfo.setOnClickListener(this);
        showLogo.setOnClickListener(this);
        // 设置回调
        JyslSDK.getInstance().setResultCallback(new DcResultCallback() {

            @Override
            public void onResult(int resultCode, JSONObject obj) {
                // Result codes not listed here, such as 5, 6, 12 or 15, fall to default and are
                // ignored.
                switch (resultCode) {
                    case 1:
                        showToast("初始化成功" + obj.toString());
                        System.out.println("初始化成功");
                        // Recording success here is what lets the login branch in onClick go
                        // ahead.
                        isInitSuccess = true;
                        break;
                    case 2:
                        System.out.println("初始化失败");
                        showToast("初始化失败");
                        // Retries at once with this activity as context; each further failure
                        // reported as code 2 triggers another retry, with no limit here.
                        JyslSDK.getInstance().init(MainActivity.this); // 初始化失败，可以再次进行初始化操作。
                        break;
                    case 3:
                        showToast("登录成功:" + obj.toString());
                        try {
                            // getString throws JSONException when the key is missing, so a login
                            // payload without userid or token skips the second toast. The first
                            // toast with the raw object has already been shown by then.
                            String uid = obj.getString("userid");
                            String token = obj.getString("token");
                            showToast("userid:" + uid + " token:" + token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        showToast("demo登录失败");
                        // 登录失败
                        break;
                    case 7:
                        showToast("注销成功");
                        // 注销成功
                        break;
                    case 8:
                        showToast("注销失败");
                        // 注销失败

                        break;
                    case 9:
                        try {
                            obj.optInt("state");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showToast("支付成功:" + obj.toString());
                        break;
                    case 10:
                        showToast("已支付，等待确认");
                        break;
                    case 11:
                        showToast("支付失败");
                        break;
                    case 13:
                        showToast("支付取消");
                        // 支付取消
                        break;
                    case 14:
                        showToast("未登录情况下回调关闭退出游戏框");
                        break;
                    case 16:
                        showToast("查询实名认证结果: " + obj.toString());
                        break;
                    case 17:
                        showToast("实名认证结果: " + obj.toString());
                        break;
                    default:
                        break;
                }
            }
        });

        // Init runs only after the callback is registered, so its code 1 or 2 outcome has a
        // receiver. The SDK's onCreate is forwarded last, with the saved state bundle.
        JyslSDK.getInstance().init(this);
        JyslSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == initBtn) {
            JyslSDK.getInstance().init(this);
        } else if (v == mLogin) {
            // Login is refused until result code 1 has arrived, and the refusal is printed only to
            // standard output, not shown on screen.
            if (isInitSuccess) {
                JyslSDK.getInstance().login();
            } else {
                System.out.println("初始化未完成，请稍后再次尝试登陆");
            }
        } else if (v == mPay) {
            // 商品基础信息
            DcPayParam payParam = new DcPayParam();
            // The current time in milliseconds, as text, serves as the bill number: a reading of
            // 98765 becomes "98765". Each click therefore gets a new number unless two clicks land
            // in the same millisecond.
            payParam.setCpBill(System.currentTimeMillis() + "");// CP订单号
            payParam.setProductId("1");// 商品ID
            payParam.setProductName("钻石100");// 商品名称
            payParam.setProductDesc("首充100送100");// 商品描述
            // 角色基础信息
            payParam.setServerId("1");// 服务器ID
            payParam.setServerName("风起云涌");// 服务器名称
            payParam.setRoleId("1");// 角色ID
            payParam.setRoleName("风雨逍遥");// 角色名称
            payParam.setRoleLevel(1);// 角色等级

            payParam.setPrice(0.01F);// 商品价格
            payParam.setExtension("扩展数据");// 扩展参数

            JyslSDK.getInstance().pay(payParam);
        } else if (v == mLogout) {
            JyslSDK.getInstance().logout();
        } else if (v == createRole) {
            // Create, enter and level-up all send the same sample role, id "1" on server "1"; they
            // differ only in the level and the extra level-change time.
            DcRoleParam dcRoleParam = new DcRoleParam();
            dcRoleParam.setRoleId("1");// 角色ID
            dcRoleParam.setRoleName("风雨逍遥");// 角色名称
            dcRoleParam.setRoleLevel(1);// 角色等级
            dcRoleParam.setServerId("1");// 服务器ID
            dcRoleParam.setServerName("服务器1");// 服务器名称
            dcRoleParam.setRoleCreateTime("1456397360");// 角色创建时间，10 位时间戳。

            JyslSDK.getInstance().createRole(dcRoleParam);
        } else if (v == enterGame) {
            DcRoleParam dcRoleParam = new DcRoleParam();
            dcRoleParam.setRoleId("1");// 角色ID
            dcRoleParam.setRoleName("风雨逍遥");// 角色名称
            dcRoleParam.setRoleLevel(1);// 角色等级
            dcRoleParam.setServerId("1");// 服务器ID
            dcRoleParam.setServerName("服务器1");// 服务器名称
            dcRoleParam.setRoleCreateTime("1456397360");// 角色创建时间，10 位时间戳。
            JyslSDK.getInstance().enterGame(dcRoleParam);
        } else if (v == levelUpdate) {
            DcRoleParam dcRoleParam = new DcRoleParam();
            dcRoleParam.setRoleId("1");// 角色ID
            dcRoleParam.setRoleName("风雨逍遥");// 角色名称
            // The level rises from 1 to 2, and the change time set below is one second after the
            // creation time (1456397361 vs 1456397360).
            dcRoleParam.setRoleLevel(2);// 角色等级
            dcRoleParam.setServerId("1");// 服务器ID
            dcRoleParam.setServerName("服务器1");// 服务器名称
            dcRoleParam.setRoleCreateTime("1456397360");// 角色创建时间，10 位时间戳。
            dcRoleParam.setRoleLevelTime("1456397361");// 角色等级变化时间，10 位时间戳。

            JyslSDK.getInstance().roleUpLevel(dcRoleParam);
        } else if (v == showLogo) {
            // Shows the resource named "logopic", passing 3000 as given, with an empty finish
            // callback, so nothing follows when it ends.
            JyslSDK.getInstance().showLogo(this, "logopic", 3000, new IShowLogoCallBack() {

                @Override
                public void onFinished(String result, int code) {
                }
            });
        } else if (v == gameInfo) {
            String gameId = JyslSDK.getInstance().getGameId();
            String gamePkg = JyslSDK.getInstance().getGamePkg();
            Log.i("9130demo", "GameId:" + gameId + " GamePkg:" + gamePkg);
            // Builds a new Toast instead of using showToast, so this message neither reuses nor
            // replaces the shared one.
            Toast.makeText(this, "GameId:" + gameId + " GamePkg:" + gamePkg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the SDK unchanged, whatever the request code.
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
        // super.onBackPressed is not called, so Back does not finish the activity here. The exit
        // flag is set to false first, and handling of the key is left to the SDK.
        JyslSDK.getInstance().setIsCpExitGame(false);
        JyslSDK.getInstance().onBackPressed();

    }

    private void showToast(final String msg) {
        // Posting to the UI thread lets the SDK callback call this from any thread. The Toast uses
        // the application context stored in onCreate, so this must run only after mContext is set.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
                } else {
                    // The duration is reset on each reuse, so the shared Toast always shows for
                    // the short period.
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText(msg);
                }
                toast.show();
            }
        });
    }

}
