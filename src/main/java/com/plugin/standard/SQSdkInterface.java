/*
 * Declares the calls a channel implementation receives: activity lifecycle forwarding, update and
 * game-start steps, account and payment, role reports, the float button, real-name checks and
 * notices. It is a contract only, and each behaviour lies with the implementing class.
 */
package com.plugin.standard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.SortedMap;

/**
 * The channel interface: the calls the plugin host forwards to the SDK.
 */
public interface SQSdkInterface {
    void IninSDK(Context activity);

    boolean isSupportPlugin();

    void attachBaseContext(Context context, Application app);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent newIntent);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean onBackPressed();

    void ClickEnterGameButton();

    void CheckUpdateFinish();

    void CheckUpdateStart();

    void login(Context activity);

    void logout();

    /**
     * Takes the whole order as one JSON string rather than typed fields, so the keys are agreed
     * between caller and implementation.
     */
    void pay(String jsonstr);

    void enterGame();

    void createRole();

    void roleUpLevel();

    void showFloat();

    void closeFloat();

    void applicationOnCreate(Context activity, Application application);

    void initChannelSDK();

    void getCertificationInfo();

    void openIdCheck();

    /**
     * The parameters come in a SortedMap, so an implementation iterates them in key order.
     */
    void Guestionnaire(SortedMap<String, String> parameters);

    void arriveRole();

    /**
     * Takes a parsed JSONObject, unlike pay, which takes its JSON as a string.
     */
    void showMarqueeView(JSONObject jsonObject);

    void showTips(boolean isShowTips);
}
