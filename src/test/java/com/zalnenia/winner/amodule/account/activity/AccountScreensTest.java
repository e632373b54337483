package com.zalnenia.winner.amodule.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.libs.utils.encrypt.LisIDEA;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.fragment.MineFragmentForNew;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 to J9: SMS verification, reset password, change phone and settings against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestSupport {

    /** The login screen's "forgot password" for the account, up to the verification screen. */
    private Activity forgotPassword(String account) {
        // The account is typed first because "forgot password" uses the account in the field.
        Activity login = launchToLogin();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        login.findViewById(R.id.tv_getpwd).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    /** Sends the code to the bound phone, types it and returns the reset screen's intent. */
    private Intent verifyByPhone(Activity verify, String phone) {
        waitUntil(() -> phone.equals(text(verify, R.id.tv_phone)));
        verify.findViewById(R.id.btn_sendcode).performClick();
        waitUntil(() -> backend.account.smsCodes.containsKey(phone));
        type(verify, R.id.edt_verifycode, backend.account.smsCodes.get(phone));
        verify.findViewById(R.id.btn_verify).performClick();
        return nextStarted(verify);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits, because this toast only appears once a request's answer comes back.
     */
    private static void toast(String expected) {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void newPassword(Activity forgot, String password, String again) {
        type(forgot, R.id.edt_newpwd, password);
        type(forgot, R.id.edt_newpwd2, again);
        forgot.findViewById(R.id.btn_change).performClick();
    }

    @Test
    public void forgotPasswordVerifiesTheBoundPhoneAndOpensTheResetScreen() {
        // 1001's bound phone is 13800001001.
        Activity verify = forgotPassword("1001");
        assertTrue(verify instanceof VerifyBindActivity);
        Intent reset = verifyByPhone(verify, "13800001001");
        assertEquals(ForgotPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen gets agent, phone, the verified code and type "password" in the "pass"
        // bundle.
        Bundle pass = reset.getBundleExtra("pass");
        assertEquals("1001", pass.getString("agentCode"));
        assertEquals("13800001001", pass.getString("phoneNum"));
        assertEquals(backend.account.smsCodes.get("13800001001"), pass.getString("checkCode"));
        assertEquals("password", pass.getString("type"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void resetPasswordLeadsBackToLoginWhereOnlyTheNewPasswordWorks() {
        Activity forgot = open(verifyByPhone(forgotPassword("1001"), "13800001001"));
        newPassword(forgot, "New#pass1", "New#pass1");
        Intent next = nextStarted(forgot);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forgot.isFinishing());
        assertTrue(backend.account.smsCodes.isEmpty());
        // Kept as the login keeps it, not as typed.
        assertEquals(new LisIDEA().encryptString("New#pass1"), SPUtil.getInstence().getString("user_password", ""));

        Activity login = open(next);
        // The old password pass1001 is now refused with "wrong account or password".
        typeLogin(login, "1001", "pass1001");
        toast("账号或密码错误");
        typeLogin(login, "1001", "New#pass1");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void changePhoneSendsACodeToTheTypedPhoneAndRebindsIt() {
        HttpUrl.getInstance().loadURL(backend.head());
        Bundle pass = new Bundle();
        pass.putString("agentCode", "1001");
        pass.putString("phoneNum", "13800001001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class).putExtra("pass", pass);
        // A screen recreated on rotation keeps the account it changes.
        Activity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().recreate().get();
        // The code must go to the newly typed phone, not to the phone in the bundle.
        type(change, R.id.edt_phone, "13900009999");
        change.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> backend.account.smsCodes.containsKey("13900009999"));
        assertFalse(backend.account.smsCodes.containsKey("13800001001"));

        // A wrong code is refused with "wrong code", and the agent's mobile1 stays as it was.
        type(change, R.id.edt_verifyCode, "12345");
        change.findViewById(R.id.btn_change).performClick();
        toast("验证码错误");
        assertEquals("13800001001", backend.account.agents.get("1001").get("mobile1").getAsString());

        type(change, R.id.edt_verifyCode, backend.account.smsCodes.get("13900009999"));
        change.findViewById(R.id.btn_change).performClick();
        waitUntil(change::isFinishing);
        assertEquals("13900009999", backend.account.agents.get("1001").get("mobile1").getAsString());
    }

    @Test
    public void settingsChangePasswordAndLogOut() {
        FragmentActivity main = loginAs("1001", "pass1001");
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).setTabCurrenItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        View mine = null;
        // The view of the last MineFragmentForNew found is used; it stays null if none is
        // attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragmentForNew) {
                mine = fragment.getView();
            }
        }
        mine.findViewById(R.id.toolbar_btn_right).performClick();
        Activity settings = open(shadowOf(main).getNextStartedActivity());
        assertTrue(settings instanceof SettingsNewActivity);

        // Changing the password from settings leads to the same verification screen as "forgot
        // password".
        settings.findViewById(R.id.mine_ziev_password_new).performClick();
        assertEquals(VerifyBindActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logout first asks for confirmation: the main screen stays open until the dialog's OK
        // button from the libs resources is tapped.
        settings.findViewById(R.id.mine_tv_loginout_new).performClick();
        assertFalse(main.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(com.libs.utils.R.id.libs_dlg_ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        // After confirming, both screens finish and the login screen is started.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verificationRefusesAnEmptyCodeAndShowsTheServersMessages() {
        Activity verify = forgotPassword("1001");
        waitUntil(() -> "13800001001".equals(text(verify, R.id.tv_phone)));
        // An empty code is refused on the screen, and codeChecks at 0 shows that no check request
        // was sent.
        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.account.codeChecks.get());

        type(verify, R.id.edt_verifycode, "123456");
        verify.findViewById(R.id.btn_verify).performClick();
        toast("验证码错误");
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());

        // An unknown account gets "account does not exist", no phone is shown and no code is sent.
        Activity unknown = forgotPassword("9999");
        toast("账号不存在");
        assertEquals("", text(unknown, R.id.tv_phone));
        assertTrue(backend.account.smsCodes.isEmpty());
    }

    @Test
    public void passwordRulesAreCheckedBeforeAnyRequest() {
        Activity forgot = open(verifyByPhone(forgotPassword("1001"), "13800001001"));
        // Each row is password, confirmation and the expected toast: too weak (no upper case or
        // special character), contains a space, 16 characters against a maximum of 15, and two
        // entries that differ.
        String[][] refused = {
                {"abcd1234", "abcd1234", "密码长度不得少于8位数，采用字母、数字和特殊字符混合设置。"},
                {"Ab1# 5678", "Ab1# 5678", "密码不允许有空格。"},
                {"Abcdef1#Abcdef1#", "Abcdef1#Abcdef1#", "密码长度不得大于15位。"},
                {"New#pass1", "New#pass2", "两次输入不一致，请重新输入"},
        };
        for (String[] row : refused) {
            newPassword(forgot, row[0], row[1]);
            // The typed password is the assertion message, so a failure names its row.
            assertEquals(row[0], row[2], ShadowToast.getTextOfLatestToast());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pass1001", backend.account.agents.get("1001").get("password").getAsString());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void withoutABoundPhoneTheOldPasswordIsAskedAndKeptOnRecreation() {
        // With mobile1 blank, 1002 has no bound phone, and verification is expected to move on to
        // the reset screen without sending a code.
        backend.account.agents.get("1002").addProperty("mobile1", "");
        Activity verify = forgotPassword("1002");
        Intent reset = nextStarted(verify);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one reset screen is started.
        assertNull("one reset screen", shadowOf(verify).getNextStartedActivity());

        ActivityController<ForgotPasswordActivity> controller = Robolectric.buildActivity(ForgotPasswordActivity.class, reset).setup();
        // After recreation the screen still shows the old-password field that is needed without a
        // bound phone.
        controller.recreate();
        Activity forgot = controller.get();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.edt_old_pwd).getVisibility());

        // Matching new passwords are still refused while the old password is empty ("old password
        // cannot be empty").
        newPassword(forgot, "New#pass1", "New#pass1");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.edt_old_pwd, "wrong");
        forgot.findViewById(R.id.btn_change).performClick();
        toast("原密码错误");
        type(forgot, R.id.edt_old_pwd, "pass1002");
        forgot.findViewById(R.id.btn_change).performClick();
        // The right old password, pass1002, changes the stored password and leads to the login
        // screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
        assertEquals("New#pass1", backend.account.agents.get("1002").get("password").getAsString());
    }
}
