/*
 * Installs a process-wide handler for uncaught exceptions. When a crash happens, it stores the
 * crash time in private preferences, collects the app version and device details, and sends them
 * with the stack trace through EventController. register builds the handler, which keeps whatever
 * default handler was set before it. For a non-null throwable, uncaughtException reports it, waits
 * three seconds, opens DcCrashActivity in a new task and kills the process. The infos map holds
 * the state that collectDeviceInfo fills and saveCatchInfo2File reads.
 */
package com.obnetia.framework.handler;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obnetia.framework.handler.crashact.DcCrashActivity;
import com.obnetia.framework.httpcontroller.EventController;
import com.obnetia.framework.util.DcLogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Name of the private preferences file that stores the latest crash time under KEY_CRASH_TIME.
     */
    private static final String CRASH_FILE_NAME = "crash_file";

    private static final String KEY_CRASH_TIME = "key_crash_time";

    private final Application mApplication;

    /**
     * The default handler installed before this one, or null. It is used only when handleException
     * returns false.
     */
    private final Thread.UncaughtExceptionHandler mNextHandler;

    /** 存储设备参数信息 */
    private Map<String, String> infos = new HashMap<String, String>();

    private CrashHandler(Application app) {
        mApplication = app;
        mNextHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Compares class names so that a second registration fails at once, instead of one
        // CrashHandler delegating to another.
        if (mNextHandler != null && getClass().getName().equals(mNextHandler.getClass().getName())) {
            throw new IllegalStateException("are you ok?");
        }
    }

    /**
     * 使 CrashHandler 成为全局的默认异常处理器
     *
     * @param app 当前的 Application 实例
     */
    public static void register(Application app) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
    }

    /**
     * commit writes synchronously, while apply would return before the write finished. The process
     * is killed shortly after, so the write must be done first.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 记录本次崩溃时间
        SharedPreferences crashFile =
                mApplication.getSharedPreferences(CRASH_FILE_NAME, Context.MODE_PRIVATE);
        long crashTime = System.currentTimeMillis();
        long lastCrashTime = crashFile.getLong(KEY_CRASH_TIME, 0);
        crashFile.edit().putLong(KEY_CRASH_TIME, crashTime).commit();

        // handleException returns true for any non-null throwable, so the report-and-kill path
        // runs. Delegation happens only for a null throwable, and only if the earlier handler's
        // class is not under com.android.internal.os; otherwise a null throwable also takes the
        // kill path.
        if (!handleException(ex) && mNextHandler != null &&
                !mNextHandler.getClass().getName().startsWith("com.android.internal.os")) {
            mNextHandler.uncaughtException(thread, ex);
        } else {
            try {
                // If the thread is interrupted, the pause ends early; the interruption is logged
                // and shutdown continues.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                DcLogUtil.e("Crash error : " + e);
            }
            //启动崩溃提示页面并结束进程
            Intent i = new Intent(mApplication, DcCrashActivity.class);
            // NEW_TASK is required to start an activity from the Application context. CLEAR_TASK
            // removes the task's existing activities.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mApplication.startActivity(i);
            // System.exit is reached only if killProcess has not already ended the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 自定义错误处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The map must be filled before saveCatchInfo2File builds the summary from it.
        collectDeviceInfo();
        saveCatchInfo2File(ex);
        return true;
    }

    private void collectDeviceInfo() {
        try {
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date(timestamp));
            PackageManager pm = mApplication.getApplicationContext().getPackageManager();
            @SuppressLint("WrongConstant") PackageInfo pi =
                    pm.getPackageInfo(mApplication.getApplicationContext().getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            // If package info is missing, the map keeps its earlier entries (empty on the first
            // crash), and the report holds only the trace.
            if (pi != null) {
                // A missing version name is stored as the text "null", not as a null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("发生异常时间：", time);
                infos.put("游戏版本名：", versionName);
                infos.put("游戏版本号：", versionCode);
                infos.put("android版本号：", android.os.Build.VERSION.RELEASE);
                infos.put("android版本号API：", android.os.Build.VERSION.SDK_INT + "");
                infos.put("手机制造商：", android.os.Build.MANUFACTURER);
                infos.put("设备品牌：", android.os.Build.BRAND);
                infos.put("手机型号：", android.os.Build.MODEL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DcLogUtil.e("Crash an error occured when collect package info " + e);
        }
    }

    /**
     * Builds one text made of "key=value" lines in HashMap iteration order, followed by the
     * printed stack traces, and sends it as a "crash1" event.
     */
    private void saveCatchInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain and appends each cause's own trace after the top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();

        String summary = sb.append(result).toString();

        try {
            DcLogUtil.d("Crash  : 发送给开发人员");
            // Any exception from sending is caught and only logged, so a failed report never stops
            // the crash screen or the process kill.
            EventController.sendCrashEvent("crash1", "event", summary, "");
        } catch (Exception e) {
            DcLogUtil.e("Crash lan error occured while writing file..." + e);
        }
    }
}
