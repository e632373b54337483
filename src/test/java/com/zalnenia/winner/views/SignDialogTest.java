/*
 * Drives the attendance dialog opened from the home tab's sign button: the status text for each
 * time of day, a daily sign with a face check and points, signs that are refused, a list that
 * depends on the device's location, a training sign that leads to a questionnaire, and blocking
 * when Constants.HAS_HACKER_APP is set. at() fixes backend.home.clock at a time of day, so it must
 * run before openSign or before the tap it affects. main is kept across openSign calls in a test,
 * so later openings reuse one login.
 */
package com.zalnenia.winner.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.fragment.HomeFragment;
import com.zalnenia.winner.amodule.main.fragment.HomeFragmentTest;
import com.zalnenia.winner.amodule.main.fragment.ShowFragment2;
import com.zalnenia.winner.consts.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.Duration;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;

/** J14: attendance from the home tab's sign item, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignDialogTest extends AppTestSupport {

    /**
     * Starts as null in each test, because JUnit makes a new instance per test, and openSign logs
     * in on first use.
     */
    private Activity main;

    @After
    public void allowSigning() {
        // The flag is static, so a test that sets it would otherwise block signing in the tests
        // that run after it.
        Constants.HAS_HACKER_APP = false;
    }

    private void at(String time) {
        // Only the backend's clock is fixed, to today at the given local time; for example,
        // "08:20" gives today 08:20 in the system zone.
        backend.home.clock = Clock.fixed(LocalDate.now().atTime(java.time.LocalTime.parse(time))
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** Logs in, taps the home tab's sign button and waits for the sign list and a location fix. */
    private SignDialog openSign() {
        // Logs in only once per test; later calls reuse the same activity.
        main = main == null ? loginAs("1001", "pass1001") : main;
        HomeFragment home = HomeFragmentTest.home(main);
        // a second after any earlier tap, which the button ignores as a double click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 5 of the home list holds the sign button.
        HomeFragmentTest.row(home, 5).findViewById(R.id.btn_sign).performClick();
        // A one-item array lets the wait lambda store the dialog it finds.
        SignDialog[] sign = new SignDialog[1];
        // The dialog counts as ready only when it is showing and its status text is filled, which
        // happens once the sign list has answered.
        waitUntil(() -> (sign[0] = shown(SignDialog.class)) != null && !status(sign[0]).isEmpty());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return sign[0];
    }

    /** The newest showing dialog of the type. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // The loop keeps the last matching dialog that is still showing, so the newest one wins.
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = (T) d;
            }
        }
        return found;
    }

    private static String status(Dialog sign) {
        return ((TextView) sign.findViewById(R.id.tv_sign_status)).getText().toString();
    }

    private static String alert(Dialog sign) {
        return ((TextView) sign.findViewById(R.id.tv_alert)).getText().toString();
    }

    /** The face check screen started; the stand-in's check reports a live face with this image. */
    private void liveFace() {
        // The face check screen must be the next screen started after the sign tap.
        Intent live = nextStarted(main);
        assertEquals(LiveStartActivity.class.getName(), live.getComponent().getClassName());
        // bestFaceData is static, so it is set before the result is reported.
        Bulider.bestFaceData = new byte[]{1, 2, 3};
        new Bulider().setFaceResult(main, 5, 0, "", "");
    }

    @Test
    public void signInFromTheHomeTabGrantsPoints() {
        // 08:20 is inside the sign-in window, as the test shows.
        at("08:20");
        SignDialog sign = openSign();
        assertEquals("（签到）", status(sign));
        sign.findViewById(R.id.btn_sign_daily).performClick();
        liveFace();
        TextView points = sign.findViewById(R.id.tv_point_added);
        // The points text fills only after the backend answers, so the test waits for it before
        // comparing.
        waitUntil(() -> points.length() > 0);
        assertEquals("积分+5", points.getText().toString());
        assertEquals("准时签到额外+2", ((TextView) sign.findViewById(R.id.tv_point_extra_added)).getText().toString());
        // The backend credits 5 plus the 2 extra for signing on time, 7 in all, under the agent's
        // ID card number.
        assertEquals(Integer.valueOf(7), backend.home.points.get("110101199001011234"));
    }

    @Test
    public void signStatusFollowsTheTimeOfDay() {
        // At 07:00 the button still offers sign-in, but the tap is refused. The alert is checked
        // straight after the tap, without waiting.
        at("07:00");
        SignDialog sign = openSign();
        assertEquals("（签到）", status(sign));
        sign.findViewById(R.id.btn_sign_daily).performClick();
        assertEquals("不在时间范围内", alert(sign));
        sign.dismiss();

        at("10:00");
        // Stores a sign-in at 08:25 with no sign-out for today, so at 10:00 the status reads as
        // signed in.
        backend.home.records.put("110101199001011234/11/" + LocalDate.now(), new String[]{"08:25", null});
        sign = openSign();
        assertEquals("（已签到）", status(sign));
        sign.dismiss();

        // The record from above stays, so at 17:40 the status offers sign-out.
        at("17:40");
        assertEquals("（签退）", status(openSign()));
    }

    @Test
    public void signsPastTheTimeWithoutAFaceOrAwayFromThePlaceAreRefused() {
        at("08:20");
        SignDialog late = openSign();
        // The dialog was opened at 08:20, but the clock moves to 17:31 before the tap, so the time
        // check uses the time of the tap.
        at("17:31");
        late.findViewById(R.id.btn_sign_daily).performClick();
        waitUntil(() -> !alert(late).isEmpty());
        assertEquals("不在时间范围内", alert(late));
        late.dismiss();

        at("08:20");
        SignDialog noFace = openSign();
        noFace.findViewById(R.id.btn_sign_daily).performClick();
        // Runs the face screen without setting a face result, so the check fails and the dialog
        // shows the failure alert.
        open(nextStarted(main));
        waitUntil(() -> !alert(noFace).isEmpty());
        assertEquals("人脸检测失败，无法继续打卡", alert(noFace));
        noFace.dismiss();

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(31.30);
        far.setLongitude(121.47);
        far.setTime(System.currentTimeMillis());
        // The last known GPS fix is moved away from the attendance place, so the sign is refused
        // for being out of range.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
        SignDialog away = openSign();
        away.findViewById(R.id.btn_sign_daily).performClick();
        waitUntil(() -> !alert(away).isEmpty());
        assertEquals("不在考勤范围内", alert(away));
        // None of the three refused signs left a record in the backend.
        assertTrue(backend.home.records.isEmpty());
    }

    @Test
    public void theListIsWorkedOutForThePlaceTheDeviceIsAt() {
        at("17:40");
        backend.home.records.put("110101199001011234/11/" + LocalDate.now(), new String[]{"08:25", null});
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Copies the current fix and changes only the latitude.
        Location far = new Location(here);
        far.setLatitude(31.30);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, far);
        // The list is worked out for the far fix, so the sign-out that is open at the real place
        // does not apply.
        SignDialog away = openSign();
        // away from the place the open sign-out reads 7, which the button shows as its default text
        assertEquals("（签到）", status(away));
        away.dismiss();

        // no fix yet when the list is asked for: the first fix asks for it again
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // With no fix, the dialog opens with the default sign-in text.
        SignDialog waiting = openSign();
        assertEquals("（签到）", status(waiting));
        // The first fix is delivered to the location listeners, which asks for the list again for
        // the real place, so the status turns to sign-out.
        shadowOf(lm).simulateLocation(here);
        waitUntil(() -> status(waiting).equals("（签退）"));
    }

    @Test
    public void aTrainingSignOpensItsQuestionnaireForTheAgent() {
        // At 13:20 the list's first row is the training sign.
        at("13:20");
        SignDialog sign = openSign();
        RecyclerView list = sign.findViewById(R.id.list_view_sign);
        // The idle lets the list lay out its rows, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.getChildAt(0).findViewById(R.id.btn_sign).performClick();
        liveFace();
        // After the face check, the dialog that leads to the questionnaire shows.
        waitUntil(() -> shown(UpGradeDialog.class) != null);
        shown(UpGradeDialog.class).findViewById(R.id.tv_upgrade_ok).performClick();
        // The questionnaire page opens with the agent's ID card, the class and the agent code.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url")
                .endsWith("questionnaireList?idCard=110101199001011234&classId=PX01&agentCode=1001"));
    }

    @Test
    public void aVirtualLocationAppBlocksSigning() {
        // Set before login, so the sign tap sees it at once.
        Constants.HAS_HACKER_APP = true;
        main = loginAs("1001", "pass1001");
        HomeFragment home = HomeFragmentTest.home(main);
        HomeFragmentTest.row(home, 5).findViewById(R.id.btn_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No sign dialog opens; an alert opens instead, and its message names the blocking app.
        assertNull(shown(SignDialog.class));
        assertTrue(((TextView) shown(AlertDialog.class).findViewById(android.R.id.message)).getText().toString().contains("虚拟定位"));
    }

    @Test
    public void aVirtualLocationAppBlocksBothSignButtonsOfTheBusinessTab() {
        Constants.HAS_HACKER_APP = true;
        main = loginAs("1001", "pass1001");
        ShowFragment2 business = new ShowFragment2();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction().add(R.id.main_body, business).commitNow();
        // Both sign buttons of the business tab must be blocked in the same way.
        for (int button : new int[]{R.id.show_tv_sign, R.id.btn_sign}) {
            // One second between taps, as in openSign, so the second tap is not taken as a double
            // click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            business.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown(SignDialog.class));
            assertTrue(((TextView) shown(AlertDialog.class).findViewById(android.R.id.message)).getText().toString().contains("虚拟定位"));
            // The alert is dismissed so that, on the next turn, shown() finds only the alert
            // raised by the next tap.
            shown(AlertDialog.class).dismiss();
        }
    }
}
