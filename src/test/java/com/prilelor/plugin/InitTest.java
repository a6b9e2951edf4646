/*
 * Checks the demo's init: its toast carries the server's game and channel ids, and without a
 * server it reports failure, both at start and from the init button.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void startInitsThroughTheServer() throws Exception {
        startDemo();
        assertEquals("初始化成功{\"gameid\":\"1001\",\"channelid\":\"9130\"}", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", ((Button) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void initFailsWhenNoServerAnswers() throws Exception {
        // Stopped before the activity exists, so the very first init finds no server.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initButtonInitsAgain() throws Exception {
        startDemo();
        server.stop();
        // Init runs again on each press, so a server stopped after start makes it fail.
        assertEquals("初始化失败", click(R.id.init));
    }
}
