/*
 * Checks the SDK's crash handling end to end: an uncaught exception is stored, reported to the
 * server and followed by the crash page, whose restart button relaunches the demo. A second test
 * checks that the handler is registered only once.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obnetia.framework.handler.CrashHandler;
import com.obnetia.framework.handler.crashact.DcCrashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashTest extends SdkTestBase {

    @Test
    public void uncaughtExceptionIsReportedAndShowsTheCrashPage() throws Exception {
        startDemo();
        List<Integer> exits = new ArrayList<>();
        // Records each System.exit from the handler and turns it into an exception so the test JVM
        // keeps running; every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Thrown on a new thread, so it reaches the default uncaught handler rather than the
            // test.
            Thread game = new Thread(() -> {
                throw new IllegalStateException("boom in the game");
            });
            game.start();
            game.join();
        } finally {
            // Removed in finally, so a failing join does not leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
        // The handler exits exactly once, with status 10.
        assertEquals(List.of(10), exits);
        // A crash time above zero shows the crash was saved in preferences before the exit.
        assertTrue(activity.getSharedPreferences("crash_file", Context.MODE_PRIVATE).getLong("key_crash_time", 0) > 0);
        waitUntil(() -> !server.events.isEmpty());
        Map<String, String> report = server.events.get(0);
        assertEquals("crash1", report.get("name"));
        // The report content holds device fields as well as the exception text.
        assertTrue(report.get("content").contains("手机型号：="));
        assertTrue(report.get("content").contains("IllegalStateException: boom in the game"));

        Application app = activity.getApplication();
        Intent crashPage = shadowOf(app).getNextStartedActivity();
        assertEquals(DcCrashActivity.class.getName(), crashPage.getComponent().getClassName());
        DcCrashActivity page = Robolectric.buildActivity(DcCrashActivity.class, crashPage).setup().get();
        page.findViewById(R.id.prilelor_crash_restart).performClick();
        // Restart launches MainActivity and finishes the crash page.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void initRegistersTheHandlerOnceAndASecondIsRefused() throws Exception {
        startDemo();
        Thread.UncaughtExceptionHandler registered = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(registered instanceof CrashHandler);
        click(R.id.init);
        // A second init keeps the same handler, while calling register directly throws.
        assertSame(registered, Thread.getDefaultUncaughtExceptionHandler());
        assertThrows(IllegalStateException.class, () -> CrashHandler.register(activity.getApplication()));
    }
}
