/*
 * Implements the SQSdkInterface callbacks. It forwards the start, pause, resume, stop, destroy and
 * restart lifecycle events, login, logout, the float window calls and the tips flag to the JyslSDK
 * singleton. The remaining callbacks are either empty or return a fixed false. It keeps no state
 * of its own, so every forwarding method fetches JyslSDK.getInstance() when it is called.
 */
package com.obnetia.framework.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obnetia.openapi.JyslSDK;
import com.plugin.standard.SQSdkInterface;

import java.util.SortedMap;

import org.json.JSONObject;

public class ProxyUserCallBackImpl implements SQSdkInterface {
    @Override
    public void IninSDK(Context activity) {
    }

    @Override
    public boolean isSupportPlugin() {
        // Always returns false, reporting that plugins are not supported.
        return false;
    }

    @Override
    public void attachBaseContext(Context context, Application app) {
    }

    /**
     * The saved state is ignored; JyslSDK is reached only from onStart onward.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        JyslSDK.getInstance().onStart();
    }

    @Override
    public void onPause() {
        JyslSDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        JyslSDK.getInstance().onResume();
    }

    @Override
    public void onStop() {
        JyslSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        JyslSDK.getInstance().onDestroy();
    }

    @Override
    public void onRestart() {
        JyslSDK.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Always returns false and does nothing else.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void ClickEnterGameButton() {
    }

    @Override
    public void CheckUpdateFinish() {
    }

    @Override
    public void CheckUpdateStart() {
    }

    /**
     * The passed context is not used, because JyslSDK.login takes no arguments.
     */
    @Override
    public void login(Context activity) {
        JyslSDK.getInstance().login();
    }

    @Override
    public void logout() {
        JyslSDK.getInstance().logout();
    }


    /**
     * The JSON string is discarded; payment requests do nothing here.
     */
    @Override
    public void pay(String jsonstr) {
    }

    @Override
    public void enterGame() {
    }

    @Override
    public void createRole() {
    }

    @Override
    public void roleUpLevel() {
    }

    @Override
    public void showFloat() {
        JyslSDK.getInstance().showFloat();
    }

    @Override
    public void closeFloat() {
        JyslSDK.getInstance().closeFloat();
    }

    @Override
    public void applicationOnCreate(Context activity, Application application) {
    }

    @Override
    public void initChannelSDK() {
    }

    @Override
    public void getCertificationInfo() {
    }

    @Override
    public void openIdCheck() {
    }

    @Override
    public void Guestionnaire(SortedMap<String, String> parameters) {
    }

    @Override
    public void arriveRole() {
    }

    @Override
    public void showMarqueeView(JSONObject jsonObject) {
    }

    /**
     * The flag is passed to JyslSDK unchanged.
     */
    @Override
    public void showTips(boolean isShowTips) {
        JyslSDK.getInstance().showTips(isShowTips);
    }
}
