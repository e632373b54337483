package com.zalnenia.winner.amodule.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 and J4: the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void logInOpensTheMainScreenWithTheUserAndLayoutsStored() {
        Activity login = launchToLogin();
        assertTrue(login instanceof LoginActivity);
        typeLogin(login, "1001", "pass1001");
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("王小明", SPUtil.getInstence().getString("user_name", ""));
        assertEquals("0", SPUtil.getInstence().getString("role", ""));
        assertTrue(Constants.E_AGREEMENT_SHOW);
        assertEquals(8, Constants.layoutArr.length);
        assertEquals(5, Constants.tabLayoutList.size());
    }
}
