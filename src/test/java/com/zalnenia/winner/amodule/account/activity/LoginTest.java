/*
 * Drives the login screen through the AppTestSupport helpers and checks what each outcome leaves
 * behind: the next started activity, values saved through SPUtil, static fields of Constants,
 * toasts, and the backend's request counters. Replies arrive asynchronously, so results are
 * awaited with waitUntil instead of being read straight away. ShadowDialog keeps every dialog
 * shown earlier in the same test, so each upgrade-dialog lookup starts from the list size recorded
 * before that launch. Constants is static, so values set by one login are still there when the
 * next login in the same test runs.
 */
package com.zalnenia.winner.amodule.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3 and J4: the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void logInOpensTheMainScreenWithTheUserAndLayoutsStored() {
        // launchToLogin is assigned to Activity here, so the instanceof check confirms that the
        // launch actually lands on LoginActivity.
        Activity login = launchToLogin();
        assertTrue(login instanceof LoginActivity);
        typeLogin(login, "1001", "pass1001");
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("王小明", SPUtil.getInstence().getString("user_name", ""));
        assertEquals("0", SPUtil.getInstence().getString("role", ""));
        // After agent 1001's reply, the flag is set, 8 layouts are loaded, and 5 tab layouts are
        // listed; all three are static fields that the main screen reads later.
        assertTrue(Constants.E_AGREEMENT_SHOW);
        assertEquals(8, Constants.layoutArr.length);
        assertEquals(5, Constants.tabLayoutList.size());
    }

    @Test
    public void anotherAgentsLoginDropsTheFormerAgreementState() {
        loginAs("1001", "pass1001");
        assertTrue(Constants.E_AGREEMENT_SHOW);
        // The second login must reset the static flag to false rather than keep the true value
        // left by agent 1001.
        loginAs("1002", "pass1002");
        assertFalse(Constants.E_AGREEMENT_SHOW);
    }

    /**
     * Builds one entry for backend.account.versions, with the name derived from the code (2 gives
     * "2.0"). The test below shows that usable "1" keeps the dialog's OK button visible and "0"
     * hides it.
     */
    private static JsonObject version(int code, String usable) {
        JsonObject version = new JsonObject();
        version.addProperty("code", code);
        version.addProperty("name", code + ".0");
        version.addProperty("description", "新功能");
        version.addProperty("usable", usable);
        return version;
    }

    /** The update dialog the login screen shows after its version check, or null when none. */
    private Dialog versionDialogAfterLaunch() {
        // Both baselines are taken before the launch, so the waits below react only to this
        // launch's version request and dialog.
        int before = ShadowDialog.getShownDialogs().size();
        int checks = backend.account.versionRequests.get();
        launchToLogin();
        waitUntil(() -> backend.account.versionRequests.get() > checks);
        // If no dialog appears within 2000 ms after the version request, the wait ends and null is
        // returned, which is what the no-newer-version case expects.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> upgradeDialog(before) != null || System.currentTimeMillis() > end);
        return upgradeDialog(before);
    }

    private static Dialog upgradeDialog(int shownBefore) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back to shownBefore and returns the first UpGradeDialog
        // that is still showing. Dismissed dialogs are skipped, so the optional one closed earlier
        // is never returned.
        for (int i = shown.size() - 1; i >= shownBefore; i--) {
            if (shown.get(i) instanceof com.zalnenia.winner.views.UpGradeDialog && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    @Test
    public void versionCheckOffersOrForcesTheUpdate() {
        assertNull("no newer version: no dialog", versionDialogAfterLaunch());

        backend.account.versions.add(version(2, "1"));
        Dialog optional = versionDialogAfterLaunch();
        assertEquals("升级到2.0版本!", ((TextView) optional.findViewById(R.id.tv_upgrade_title)).getText().toString());
        assertEquals(View.VISIBLE, optional.findViewById(R.id.tv_upgrade_ok).getVisibility());
        optional.dismiss();

        // Edits the same entry rather than adding a second one, so the third launch sees version 2
        // with usable "0".
        backend.account.versions.get(0).getAsJsonObject().addProperty("usable", "0");
        Dialog forced = versionDialogAfterLaunch();
        assertEquals(View.GONE, forced.findViewById(R.id.tv_upgrade_ok).getVisibility());
    }

    @Test
    public void emptyFieldsAndUncheckedTermsAreRefusedBeforeAnyRequest() {
        Activity login = launchToLogin();
        // Each invalid input is refused with its own toast, and only the latest toast is read
        // after each attempt.
        typeLogin(login, "", "pass1001");
        assertEquals("工号不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "1001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "1001", "abc");
        assertEquals("密码长度不能小于4", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(false);
        // The credentials are valid, but with cb_autologin cleared the login is still refused.
        typeLogin(login, "1001", "pass1001");
        assertEquals("请阅读条款合约", ShadowToast.getTextOfLatestToast());
        // Idling first lets any posted request reach the backend, so the zero count proves that
        // nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, backend.account.loginRequests.get());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndIsNotSentAgain() {
        LoginActivity login = launchToLogin();
        typeLogin(login, "1001", "wrong-pass");
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Coming back to the screen takes a new location fix; it must not log in again.
        login.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.account.loginRequests.get());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstLoginLeadsToSmsVerification() {
        Activity login = launchToLogin();
        int before = ShadowDialog.getShownDialogs().size();
        // Agent 1003's login shows an UpGradeDialog; clicking its OK button starts
        // VerifyBindActivity, with the agent's mobile number passed in the "mobile" extra.
        typeLogin(login, "1003", "anything");
        waitUntil(() -> upgradeDialog(before) != null);
        upgradeDialog(before).findViewById(R.id.tv_upgrade_ok).performClick();
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyBindActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800001003", verify.getStringExtra("mobile"));
    }
}
