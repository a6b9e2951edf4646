package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obnetia.framework.funHttp.httputil.HttpContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void startInitsThroughTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("初始化成功{\"gameid\":\"1001\",\"channelid\":\"9130\"}", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", ((Button) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void initFailsWhenNoServerAnswers() throws Exception {
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initButtonInitsAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        server.stop();
        activity.findViewById(R.id.init).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化失败"));
    }
}
