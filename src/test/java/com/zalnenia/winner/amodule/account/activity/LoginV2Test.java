/*
 * Builds LoginActivityV2 directly with Robolectric after pointing HttpUrl at backend.head(). Each
 * test then chooses a staff type and checks which activity and extras follow, what the
 * remember-password box and the per-agent dialog time leave in SPUtil and Constants, the ld
 * password change through the forgotten-password screen, and the location that
 * UpdateLocationService reports after loginAs.
 */
package com.zalnenia.winner.amodule.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainOSRActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.service.UpdateLocationService;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5, the older login screen that nothing starts, and J10, the location report after login. */
@RunWith(RobolectricTestRunner.class)
public class LoginV2Test extends AppTestSupport {

    private Intent loginV2(int staffType, String account, String password) {
        // Sets the address before the activity is built, so the requests the screen sends go to
        // the backend.
        HttpUrl.getInstance().loadURL(backend.head());
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.rg_staff_type)).check(staffType);
        typeLogin(login, account, password);
        // The result is the intent of the activity the screen starts after the reply.
        return nextStarted(login);
    }

    @Test
    public void staffTypeSelectsTheAddressAndTheRoleTheScreen() {
        assertEquals(MainActivity.class.getName(), loginV2(R.id.rb_staff_normal, "1001", "pass1001").getComponent().getClassName());
        // The statistics of the screen's opening and of the login button's tap are both kept.
        waitUntil(() -> backend.main.taps.size() == 2);
        // A prospective agent logs in with the id number.
        assertEquals(MainActivity.class.getName(), loginV2(R.id.rb_staff_pre, "110101198502023456", "pass1002").getComponent().getClassName());
        // Ld staff are sent to MainWebActivity, with the url extra set to LD_MAIN plus the account
        // as agentCode; rb_osr leads to MainOSRActivity instead.
        Intent leader = loginV2(R.id.rb_staff_ld, "1006", "pass1006");
        assertEquals(MainWebActivity.class.getName(), leader.getComponent().getClassName());
        assertEquals(HttpUrl.LD_MAIN + "?agentCode=1006", leader.getStringExtra("url"));
        assertEquals(MainOSRActivity.class.getName(), loginV2(R.id.rb_osr, "1004", "pass1004").getComponent().getClassName());
    }

    @Test
    public void anUnrememberedPasswordIsNotKeptAndLastYearsAdsShowAgain() {
        // Presets the per-agent key for agent 1001 and clears adList, so the non-empty list
        // asserted at the end must have been filled by this login.
        SPUtil.getInstence().setInt("1001_dialog_time", 366);
        Constants.adList = null;
        HttpUrl.getInstance().loadURL(backend.head());
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_remember_pwd)).setChecked(false);
        typeLogin(login, "1001", "pass1001");
        nextStarted(login);
        // Reading with a null default shows that the key is stored as an empty string, not left
        // absent.
        assertEquals("", SPUtil.getInstence().getString("inputPwd", null));
        assertFalse(Constants.adList.isEmpty());
    }

    @Test
    public void ldStaffResetTheirPasswordWithTheOldOne() {
        HttpUrl.getInstance().loadURL(backend.head());
        LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        ((RadioGroup) login.findViewById(R.id.rg_staff_type)).check(R.id.rb_staff_ld);
        ((EditText) login.findViewById(R.id.edt_account)).setText("1006");
        // For ld staff the forgotten-password screen asks for the old password and the new one
        // twice. A successful change returns to LoginActivity, and the backend then holds the new
        // password.
        login.findViewById(R.id.tv_getpwd).performClick();
        Activity forgot = open(shadowOf(login).getNextStartedActivity());
        ((EditText) forgot.findViewById(R.id.edt_old_pwd)).setText("pass1006");
        ((EditText) forgot.findViewById(R.id.edt_newpwd)).setText("New#pass1");
        ((EditText) forgot.findViewById(R.id.edt_newpwd2)).setText("New#pass1");
        forgot.findViewById(R.id.btn_change).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
        assertEquals("New#pass1", backend.account.agents.get("1006").get("password").getAsString());
    }

    @Test
    public void theLocationServiceReportsTheFixAfterLogin() {
        loginAs("1001", "pass1001");
        // Robolectric records started services without running them, so the test builds
        // UpdateLocationService itself from the captured intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateLocationService.class, service).create().startCommand(0, 1);
        waitUntil(() -> !backend.account.locations.isEmpty());
        // Each recorded location begins with the agent code, followed by a space.
        assertEquals("1001", backend.account.locations.get(0).split(" ")[0]);
    }
}
