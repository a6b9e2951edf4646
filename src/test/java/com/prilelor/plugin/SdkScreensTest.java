/*
 * Checks the SDK's own screens on the demo: the logo dialog and its timing, the exit dialog on
 * back, the tips notice, the float button and the real-name form. Looper time is advanced by hand
 * with idleFor to test timeouts, and dialog texts are read from their dialog_message view.
 */
package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnetia.openapi.JyslSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest extends SdkTestBase {
    /**
     * The exact text the tips dialog must show.
     */
    private static final String TIPS = "抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防受骗上当。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。";

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Counts every ImageView child of the decor view, so a second float button would count as 2.
     */
    private int floatViews() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            count += decor.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showLogoButtonShowsTheLogoForThreeSeconds() throws Exception {
        startDemo();
        activity.findViewById(R.id.ShowLogo).performClick();
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo.isShowing());
        assertTrue(((ImageView) logo.findViewById(R.id.iv_logo)).getDrawable() != null);
        // At 2900 ms of the 3000 ms the logo still shows; 100 ms more reaches 3000 and dismisses
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(logo.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(logo.isShowing());
    }

    @Test
    public void showLogoAnswersItsCode() throws Exception {
        startDemo();
        List<Integer> codes = new ArrayList<>();
        JyslSDK.getInstance().showLogo(activity, "no_such_image", 3000, (result, code) -> codes.add(code));
        // A missing image answers code 0 at once, without waiting; a shown logo answers 1 when its
        // 1000 ms end.
        assertEquals(List.of(0), codes);
        JyslSDK.getInstance().showLogo(activity, "logopic", 1000, (result, code) -> codes.add(code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(0, 1), codes);
    }

    @Test
    public void backKeyShowsTheExitDialog() throws Exception {
        startDemo();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", message(exit));
        // Cancel without login answers with a toast and closes the dialog; sure then finishes the
        // activity.
        assertEquals("未登录情况下回调关闭退出游戏框", click(exit.findViewById(R.id.tips_cancel)));
        assertFalse(exit.isShowing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameThatExitsItselfGetsNoExitDialog() throws Exception {
        startDemo();
        JyslSDK.getInstance().setIsCpExitGame(true);
        JyslSDK.getInstance().onBackPressed();
        // With the flag set no dialog is shown at all, so there is no latest dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tipsFloatAndDestroy() throws Exception {
        startDemo();
        JyslSDK.getInstance().showTips(true);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(TIPS, message(tips));
        // showTips(false) dismisses the dialog shown before, and the sure button dismisses a new
        // one too.
        JyslSDK.getInstance().showTips(false);
        assertFalse(tips.isShowing());
        JyslSDK.getInstance().showTips(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_sure).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        JyslSDK.getInstance().showFloat();
        // A second showFloat adds no second view.
        JyslSDK.getInstance().showFloat();
        assertEquals(1, floatViews());
        JyslSDK.getInstance().closeFloat();
        assertEquals(0, floatViews());

        JyslSDK.getInstance().showFloat();
        JyslSDK.getInstance().showTips(true);
        // Destroying the activity removes the float view and dismisses the tips.
        controller.destroy();
        assertEquals(0, floatViews());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String submitIdCheck(String name, String idCard) throws Exception {
        JyslSDK.getInstance().openIdCheck();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form's custom view holds the name field at index 0 and the ID number field at index
        // 1.
        ViewGroup fields = (ViewGroup) shadowOf(form).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(idCard);
        return click(form.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void realNameCheckAndCertificationInfo() throws Exception {
        startDemo();
        click(R.id.login);
        // An empty name or a short ID number is refused with status 0, and the stored status stays
        // 0 until a valid pair is sent.
        assertEquals("实名认证结果: {\"status\":0,\"msg\":\"name or ID number not valid\"}", submitIdCheck("", "110101199003074514"));
        assertEquals("实名认证结果: {\"status\":0,\"msg\":\"name or ID number not valid\"}", submitIdCheck("张三", "1101"));
        assertEquals("查询实名认证结果: {\"status\":0}", toastAfter(() -> JyslSDK.getInstance().getCertificationInfo()));
        assertEquals("实名认证结果: {\"status\":1}", submitIdCheck("张三", "110101199003074514"));
        assertEquals("查询实名认证结果: {\"status\":1}", toastAfter(() -> JyslSDK.getInstance().getCertificationInfo()));
    }

    @Test
    public void realNameCheckCancelledOrWithoutLogin() throws Exception {
        startDemo();
        // Without login both calls answer at once with status 0; after login, the negative button
        // cancels with its own message.
        assertEquals("实名认证结果: {\"status\":0,\"msg\":\"nobody is logged in\"}", toastAfter(() -> JyslSDK.getInstance().openIdCheck()));
        assertEquals("查询实名认证结果: {\"status\":0,\"msg\":\"nobody is logged in\"}", toastAfter(() -> JyslSDK.getInstance().getCertificationInfo()));
        click(R.id.login);
        JyslSDK.getInstance().openIdCheck();
        assertEquals("实名认证结果: {\"status\":0,\"msg\":\"real-name check cancelled\"}",
                click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)));
    }
}
