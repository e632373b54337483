/*
 * Drives MainActivity through Robolectric after a login against the backend that AppTestSupport
 * provides. It checks the bottom tabs and the fragment on show, JPush aliases and notifications,
 * the blocking contract dialogs, the ad pages, the practising-certificate form, and the page start
 * and end events sent on tab switches. Each test logs in with loginAs, open or launchToLogin. It
 * then idles the main looper or polls with waitUntil before asserting, because network answers and
 * fragment transactions arrive later. Tests also read and set static fields of Constants, and that
 * state carries from the login into the screen.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.libs.views.ZWebView;
import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.za.deviceinfo.EventManager;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.fragment.CustomFragmentV2;
import com.zalnenia.winner.amodule.main.fragment.HomeFragment;
import com.zalnenia.winner.amodule.main.fragment.MineFragmentForNew;
import com.zalnenia.winner.bean.home.TabLayoutItem;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/** J11 and J12: the main screen and its dialogs against the backend stand-in; J27's tab events. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenShowsTheAgentsStateAndTheirPushes() throws Exception {
        // The backend holds agent 1001's avatar as raw bytes; the wait below expects the headImg
        // preference to hold them Base64-encoded, so {1, 2, 3} becomes "AQID".
        backend.learn.avatars.put("1001", new byte[]{1, 2, 3});
        MainActivity main = loginAs("1001", "pass1001");
        AlphaTabsIndicator tabs = main.findViewById(R.id.main_bottom);
        // Both the saved avatar and the red dot on tab 4 must appear before going on; tab 1 must
        // stay without a dot.
        waitUntil(() -> "AQID".equals(SPUtil.getInstence().getString("headImg", "")) && dot(tabs.getTabView(4)));
        assertFalse(dot(tabs.getTabView(1)));
        assertTrue(shown(main) instanceof HomeFragment);
        tabs.getTabView(1).performClick();
        // Idling the looper runs the fragment transaction that the click queued, so shown() sees
        // the new tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof CustomFragmentV2);
        // A result goes to the tab on show, not to the one added last.
        for (int tab : new int[]{4, 2, 4}) {
            // Clicking tabs 4, 2, 4 adds tab 2 last while leaving tab 4 on show, so the result
            // below must reach MineFragmentForNew, which answers with a crop request.
            tabs.getTabView(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clears activities queued by the earlier clicks so the next started activity read below
        // is the crop request.
        shadowOf(main).clearNextStartedActivities();
        main.onActivityResult(MineFragmentForNew.PICK_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "head.png"))));
        assertEquals("com.android.camera.action.CROP", shadowOf(main).getNextStartedActivity().getAction());

        // The login must have stored the push alias under "alias" in the jpush_standin
        // preferences.
        assertEquals("1101011990010112340", app.getSharedPreferences("jpush_standin", 0).getString("alias", null));
        JPushInterface.receiveMessage(app, "", "客户张三明天生日", "{}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is posted as notification id 1, but only after some delay, so the test polls
        // for it.
        waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
        Notification push = shadowOf(notifications).getNotification(1);
        assertEquals("客户张三明天生日", push.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
        // The PendingIntent's flags are masked with FLAG_IMMUTABLE, so other flags may be set
        // alongside it.
        assertTrue((shadowOf(push.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Passing null rebuilds the home fragment. Its url argument must start with HOME_INDEX and
        // productChannel, and it must carry agentCode=1001 between two other parameters.
        main.setDefaultFragment(null);
        shadowOf(Looper.getMainLooper()).idle();
        String home = shown(main).getArguments().getString("url");
        assertTrue(home, home.startsWith(HttpUrl.HOME_INDEX + "?productChannel=") && home.contains("&agentCode=1001&"));

        // The first back press only shows the toast and keeps the screen open; the second one
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aManagerSeesTheTabsTheServerShowsAndNoneLeftShowsTheError() {
        // The server's first tab is marked hidden with is_show "0" and its third entry is dropped,
        // which leaves indexes 0 and 2 gone in the expected visibilities below.
        backend.seed.getAsJsonArray("tabs").get(0).getAsJsonObject().addProperty("is_show", "0");
        backend.seed.getAsJsonArray("tabs").remove(2);
        // Resetting the static flag makes the wait below pass only once the login of 1002 sets it
        // again.
        Constants.IS_MANAGER = false;
        MainActivity main = loginAs("1002", "pass1002");
        waitUntil(() -> Constants.IS_MANAGER);
        AlphaTabsIndicator tabs = main.findViewById(R.id.main_bottom);
        int[] visibility = {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < visibility.length; i++) {
            assertEquals("tab " + i, visibility[i], tabs.getTabView(i).getVisibility());
        }
        // With the home tab hidden, the first fragment on show is the customer fragment, and the
        // error text stays hidden.
        assertTrue(shown(main) instanceof CustomFragmentV2);
        assertEquals(View.GONE, main.findViewById(R.id.tv_error).getVisibility());

        // A screen built directly, without a login, from this two-item list must show tv_error and
        // put no fragment in main_body.
        Constants.tabLayoutList = List.of(new TabLayoutItem("1", "0"), new TabLayoutItem("4", "0"));
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_error).getVisibility());
        assertNull(shown(empty));
    }

    @Test
    public void tabSwitchesReportTheEndOfTheOldPageThenTheStartOfTheNew() {
        MainActivity main = loginAs("1002", "pass1002");
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(4).performClick();
        // Events are filtered by this session id so that events left by other logins do not count.
        String session = EventManager.getInstance().getAutoPointInfo().getSession_id();
        waitUntil(() -> tabEvents(session).size() == 3);
        // Switching from home to the mine tab gives three events in order: start 95 of home, end
        // 94 of home, then start 95 of the mine fragment.
        assertEquals(List.of("95 " + HomeFragment.class.getName(), "94 " + HomeFragment.class.getName(),
                "95 " + MineFragmentForNew.class.getName()), tabEvents(session));
    }

    @Test
    public void unsignedContractsBlockTheScreenUntilSignedOnTheirPages() throws Exception {
        MainActivity main = loginAs("1001", "pass1001");
        shadowOf(Looper.getMainLooper()).idle();
        // Both dialogs are platform DialogFragments, so they are looked up in getFragmentManager,
        // not in the support manager.
        DialogFragment contract = (DialogFragment) main.getFragmentManager().findFragmentByTag("contract");
        DialogFragment agreement = (DialogFragment) main.getFragmentManager().findFragmentByTag("agreement");
        assertFalse(contract.isCancelable() || agreement.isCancelable());
        assertEquals("您还未签署补充协议\n请按流程签订后进行后续操作",
                ((TextView) agreement.getDialog().findViewById(R.id.tv_content)).getText().toString());
        // The ad dialog must not be added while the contract dialogs are pending.
        assertNull(main.getFragmentManager().findFragmentByTag("ad"));

        contract.getDialog().findViewById(R.id.tv_go_contract).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HttpUrl.CONTRACT_GO + "?agentCode=1001", page.getStringExtra("url"));
        MainWebActivity web = open(page);
        // The page posts its form and shows the signed page, whose title the screen waits for.
        assertTrue(fetch(page.getStringExtra("url")).contains("<form method=\"post\">"));
        assertTrue(post(page.getStringExtra("url"), "").contains("<title>签订成功</title>"));
        ZWebView view = web.findViewById(R.id.webview);
        // Delivering the signed page's title to the chrome client is what clears
        // Constants.ECONTRACT_SHOW.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "签订成功");
        assertFalse(Constants.ECONTRACT_SHOW);
        // finishPage with "toMine" must both finish the web screen and switch the main screen to
        // the mine tab.
        view.handleMessageFromPage("finishPage", "toMine", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        assertTrue(shown(main) instanceof MineFragmentForNew);

        agreement.getDialog().findViewById(R.id.tv_go_contract).performClick();
        // Posting the agreement page marks it as signed on the backend, which is why the next
        // login at the end of the test asks for neither dialog.
        post(shadowOf(main).getNextStartedActivity().getStringExtra("url"), "");
        // The close icon on the agreement dialog logs out: the main screen finishes and
        // LoginActivity is started through the application, so it is read from the application's
        // shadow.
        agreement.getDialog().findViewById(R.id.iv_close).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());

        // Signed on both pages: the next login asks for neither.
        MainActivity again = loginAs("1001", "pass1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getFragmentManager().findFragmentByTag("contract"));
        assertNull(again.getFragmentManager().findFragmentByTag("agreement"));
    }

    @Test
    public void adsPageThroughThoseWithPicturesAndCloseOnTheLast() {
        // Last shown on the last day of a leap year: a new year shows them again.
        SPUtil.getInstence().setInt("1002_dialog_time", 366);
        MainActivity main = loginAs("1002", "pass1002");
        shadowOf(Looper.getMainLooper()).idle();
        // The ad dialog is a platform DialogFragment tagged "ad".
        DialogFragment ads = (DialogFragment) main.getFragmentManager().findFragmentByTag("ad");
        TextView button = ads.getDialog().findViewById(R.id.btn_close);
        // The button reads "下一页" on every page but the last one and "关闭" on the last one. The
        // second click dismisses the dialog and clears Constants.adList.
        assertEquals("下一页", button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关闭", button.getText().toString());
        assertTrue(ads.getDialog().isShowing());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isAdded());
        assertNull(Constants.adList);
    }

    @Test
    public void practisingCertificateIsFilledInWithAPhotoAndUploaded() throws Exception {
        Activity login = launchToLogin();
        typeLogin(login, "1002", "pass1002");
        Intent next = nextStarted(login);
        // The status is set between the login's answer and the opening of MainActivity; with it at
        // 1 the screen adds the "practising" form, and after the upload the test expects it back
        // at 0.
        Constants.PRACTISING_STATUS = 1;
        MainActivity main = open(next);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment form = (DialogFragment) main.getFragmentManager().findFragmentByTag("practising");
        View view = form.getView();
        ((EditText) view.findViewById(R.id.et_code)).setText("02000111000080002019000123");
        // Months count from 0, so month 3 and day 1 are stored with "-04-01", and month 2 and day
        // 28 with "-03-28".
        pickDate(view, R.id.tv_begin_date, 2020, 3, 1);
        pickDate(view, R.id.tv_end_date, 2025, 2, 28);

        view.findViewById(R.id.btn_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) main.getFragmentManager().findFragmentByTag("choicePhoto");
        choice.getView().findViewById(R.id.tv_ablum).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 30x20 PNG is written to the cache so that the Uri returned from the album points
        // to a decodable file.
        File photo = new File(app.getCacheDir(), "certificate.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        view.findViewById(R.id.btn_submit).performClick();
        // The form removes itself only after the backend accepted it; the backend then keeps the
        // fields under the agent code, with the key practicieNo spelled as the screen sends it.
        waitUntil(() -> !form.isAdded());
        Map<String, Object> kept = backend.main.certificates.get("1002");
        assertEquals("02000111000080002019000123", kept.get("practicieNo"));
        assertEquals("2020-04-01/2025-03-28", kept.get("startDate") + "/" + kept.get("endDate"));
        assertEquals(0, Constants.PRACTISING_STATUS);
    }

    /** Taps the date field and sets the date in the picker it opens (month from 0). */
    private static void pickDate(View form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        // The field's click shows a DatePickerDialog, which Robolectric reports as the latest
        // dialog; pressing its positive button fires the date-set listener with the updated date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The tab fragment on show, or null. */
    private static Fragment shown(MainActivity main) {
        // Only fragments placed in the main_body container and not hidden count, and the first one
        // in the manager's order is returned.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_body && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static boolean dot(AlphaTabView tab) {
        try {
            // The red dot has no public getter, so the private mShowPoint flag is read by
            // reflection; a failed lookup becomes an AssertionError so that callers need no throws
            // clause.
            Field point = AlphaTabView.class.getDeclaredField("mShowPoint");
            point.setAccessible(true);
            return point.getBoolean(tab);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The collector's page start (95) and end (94) events of this session, as "id page". */
    private List<String> tabEvents(String session) {
        // Keeps the order in which the backend received the events and drops every event id other
        // than 94 and 95.
        List<String> into = new ArrayList<>();
        for (JsonObject event : backend.main.events) {
            int id = event.get("event_id").getAsInt();
            if (session.equals(event.get("session_id").getAsString()) && (id == 94 || id == 95)) {
                into.add(id + " " + event.get("page_biz_id").getAsString());
            }
        }
        return into;
    }
}
