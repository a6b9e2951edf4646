/*
 * Crash screen: shows a notice layout, and its restart button relaunches the app's launcher
 * activity in a new task and closes this screen.
 */
package com.obnetia.framework.handler.crashact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnetia.framework.util.ResourcesUtil;

/**
 * Shown after a crash: a notice, and a button that starts the app again.
 */
public class DcCrashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getId(this, "prilelor_crash_activity", "layout"));
        findViewById(ResourcesUtil.getId(this, "prilelor_crash_restart", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null) {
                    // CLEAR_TASK together with NEW_TASK drops the old task's activities, so the
                    // app starts again from its launcher. When there is no launch intent, the
                    // screen only closes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
