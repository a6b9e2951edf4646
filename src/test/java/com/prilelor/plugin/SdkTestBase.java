package com.prilelor.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.stubs.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Starts the SDK server stand-in for each test, points the SDK at it and gives each test a new SDK.
 */
public abstract class SdkTestBase {
    protected SdkServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void startServer() throws Exception {
        // Saved before the SDK's init can replace it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new SdkServer();
        // Every SDK request of this test goes to this server, so it is set before any SDK call.
        HttpContract.SDK_BASE_HOST = server.baseUrl();
        // Clears the singleton so that each test builds and inits a new SDK.
        ReflectionHelpers.setStaticField(JyslSDK.class, "sInstance", null);
    }

    @After
    public void stopServer() {
        // Answers still on their way reach no activity of this test (MainActivity inits again on code 2).
        JyslSDK.getInstance().setResultCallback(null);
        server.stop();
        // The SDK's init registers CrashHandler for the whole JVM.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Starts the demo and lets its init finish. */
    protected void startDemo() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Init always answers with a toast, so the first toast means init has finished.
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
    }

    protected String click(int id) throws InterruptedException {
        return click(activity.findViewById(id));
    }

    protected String click(View button) throws InterruptedException {
        return toastAfter(button::performClick);
    }

    /** Runs the action (a click) and returns the toast that answers it. */
    protected String toastAfter(Runnable action) throws InterruptedException {
        // The count is compared rather than the latest text, so a toast shown before the action is
        // not taken as its answer.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds: the SDK's HTTP answers come from other threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits 10 s at most. Each round idles the main looper, then sleeps 10 ms so that other
        // threads can post their answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
