package com.prilelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obnetia.openapi.JyslSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountPayRoleTest extends SdkTestBase {
    /**
     * Opens the pay dialog, checks its product text, then presses the given button and returns the
     * toast that answers it.
     */
    private String payAndPress(int button) throws Exception {
        activity.findViewById(R.id.pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("钻石100\n￥0.01", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return click(dialog.findViewById(button));
    }

    @Test
    public void loginGivesUserAndTokenOfTheServer() throws Exception {
        startDemo();
        String toast = click(R.id.login);
        // Takes everything after "token:", skipping its 6 characters, as the token, then checks
        // that the server issued it to the user id shown.
        String token = toast.substring(toast.indexOf("token:") + 6);
        assertEquals("userid:" + server.tokens.get(token) + " token:" + token, toast);
    }

    @Test
    public void loginBeforeInitIsRefused() {
        List<Integer> codes = new ArrayList<>();
        // startDemo is not called, so the SDK was never inited and the only answer expected is
        // code 4.
        JyslSDK.getInstance().setResultCallback((code, obj) -> codes.add(code));
        JyslSDK.getInstance().login();
        assertEquals(List.of(4), codes);
    }

    @Test
    public void logoutNeedsAValidSession() throws Exception {
        startDemo();
        assertEquals("注销失败", click(R.id.logout));
        click(R.id.login);
        // Clearing the server's tokens leaves the client's session stale, so this logout fails
        // too.
        server.tokens.clear();
        assertEquals("注销失败", click(R.id.logout));
        click(R.id.login);
        assertEquals("注销成功", click(R.id.logout));
        // A successful logout also removes the token on the server.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void payAnswersTheStateOfTheServer() throws Exception {
        startDemo();
        click(R.id.login);
        // The starting pay state gives a failure; state 2 gives paid-awaiting-confirmation, and
        // state 1 gives success with the order JSON.
        assertEquals("支付失败", payAndPress(R.id.tips_sure));
        server.setPayState(2);
        assertEquals("已支付，等待确认", payAndPress(R.id.tips_sure));
        server.setPayState(1);
        assertTrue(payAndPress(R.id.tips_sure).startsWith("支付成功:{\"orderid\":\"PO3\",\"state\":1}"));
    }

    @Test
    public void payCancelledOrWithoutSessionIsNotPaid() throws Exception {
        startDemo();
        server.setPayState(1);
        // Without a login, even a server set to paid answers with failure once the sure button is
        // pressed.
        assertEquals("支付取消", payAndPress(R.id.tips_cancel));
        assertEquals("支付失败", payAndPress(R.id.tips_sure));
    }

    @Test
    public void roleReportsReachTheServer() throws Exception {
        startDemo();
        activity.findViewById(R.id.createRole).performClick();
        activity.findViewById(R.id.enterGame).performClick();
        activity.findViewById(R.id.levelUpdate).performClick();
        // The reports arrive from other threads in no fixed order, so the test waits for all three
        // and sorts them before comparing.
        waitUntil(() -> server.roles.size() == 3);
        List<String> reports = new ArrayList<>();
        server.roles.forEach(r -> reports.add(r.get("type") + ":" + r.get("rolename") + ":" + r.get("rolelevel")));
        reports.sort(null);
        assertEquals(List.of("create:风雨逍遥:1", "enter:风雨逍遥:1", "levelup:风雨逍遥:2"), reports);
    }

    @Test
    public void gameInfoShowsIdAndPackage() throws Exception {
        startDemo();
        assertEquals("GameId:1001 GamePkg:com.prilelor.plugin", click(R.id.gameInfo));
    }
}
