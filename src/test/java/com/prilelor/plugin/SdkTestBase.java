package com.prilelor.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.stubs.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Starts the SDK server stand-in for each test, points the SDK at it and gives each test a new SDK.
 */
public abstract class SdkTestBase {
    protected SdkServer server;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void startServer() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = new SdkServer();
        HttpContract.SDK_BASE_HOST = server.baseUrl();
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

    /** Runs the main looper until the condition holds: the SDK's HTTP answers come from other threads. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
