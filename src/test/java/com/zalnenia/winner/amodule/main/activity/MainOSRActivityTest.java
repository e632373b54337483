/*
 * Exercises MainOSRActivity, the main screen for the role-4 agent 1004, after a login against the
 * test backend. It covers the web home and the tabs at indexes 1, 2 and 4, the bridge handlers of
 * the web home, push notifications, the customer list's search, star and toolbar filters with its
 * reload after an add, and the birthday list. openOsrMain logs in and starts the screen with a
 * bare intent. tab clicks a bottom tab and returns the visible fragment of the wanted type through
 * shown, which polls because fragment transactions and network answers arrive later. Customer rows
 * come from backend.osr.customers, which a test may clear and refill before the screen opens.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.activity.VerifyBindActivity;
import com.zalnenia.winner.amodule.main.adapter.CustomListAdapter;
import com.zalnenia.winner.amodule.main.adapter.CustomListForRecentBirthAdapter;
import com.zalnenia.winner.amodule.main.fragment.CustomFragment;
import com.zalnenia.winner.amodule.main.fragment.MineFragmentOSR;
import com.zalnenia.winner.amodule.main.fragment.WebFragment;
import com.zalnenia.winner.amodule.main.fragment.WebShowFragment;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.SignDialog;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** J26: the other main screen (role 4) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainOSRActivityTest extends AppTestSupport {

    @Test
    public void roleFourAgentGetsTheFourTabsWithItsDataAndProfile() throws Exception {
        MainOSRActivity main = openOsrMain();
        // The role-4 screen hides the bottom_lean view.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_lean).getVisibility());
        // The web home's address must start with HOME_OSR_INDEX, productChannel 4 and agent 1004,
        // and the page it serves shows the agent's name with 60 points.
        String home = lastUrl(shown(main, WebShowFragment.class));
        assertTrue(home, home.startsWith(HttpUrl.HOME_OSR_INDEX + "?productChannel=4&agentCode=1004&"));
        assertTrue(fetch(home).contains("陈晓</p><p>积分 60"));

        RecyclerView list = tab(main, 1, CustomFragment.class).getView().findViewById(R.id.recyclerView);
        // The customer tab loads the agent's two customers from the backend.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        WebFragment study = tab(main, 2, WebFragment.class);
        // The study tab loads STUDY_INDEX with the agent code appended; a goLink from that page
        // starts a screen whose url extra is the linked address.
        assertEquals(HttpUrl.STUDY_INDEX + "1004", lastUrl(study));
        ((BridgeWebView) study.getView().findViewById(R.id.web_view))
                .handleMessageFromPage("goLink", "{\"url\":\"" + HttpUrl.STUDY_RECORD + "1004\"}", null);
        assertEquals(HttpUrl.STUDY_RECORD + "1004", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        View mine = tab(main, 4, MineFragmentOSR.class).getView();
        assertEquals("陈晓", ((TextView) mine.findViewById(R.id.mine_tv_name)).getText().toString());
        assertEquals("1004", ((TextView) mine.findViewById(R.id.mine_tv_agent)).getText().toString());
        // The point entry opens MINE_POINT with the agent code and branchType 4, and the page
        // shows the same 60 points as the home page.
        mine.findViewById(R.id.zev_point).performClick();
        String points = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        assertEquals(HttpUrl.MINE_POINT + "?agentCode=1004&branchType=4", points);
        assertTrue(fetch(points).contains("积分 60"));
        mine.findViewById(R.id.zev_suggestion).performClick();
        assertTrue(fetch(shadowOf(main).getNextStartedActivity().getStringExtra("url")).contains("<title>意见反馈</title></head><body><p>陈晓</p>"));
        mine.findViewById(R.id.mine_ziev_password).performClick();
        assertEquals(VerifyBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Exit asks for confirmation in a libs dialog; only its OK button starts LoginActivity.
        mine.findViewById(R.id.mine_ziev_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.libs.utils.R.id.libs_dlg_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webHomeHandlersOpenLinksSignShareAndSolarTerms() throws Exception {
        MainOSRActivity main = openOsrMain();
        BridgeWebView web = shown(main, WebShowFragment.class).getView().findViewById(R.id.web_view);

        // On the web home, goLink starts a web screen with the link as its url extra.
        web.handleMessageFromPage("goLink", "{\"url\":\"" + HttpUrl.HOME_ACTIVITY + "\"}", null);
        assertEquals(HttpUrl.HOME_ACTIVITY, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // goSign shows a SignDialog only after a delay, so the test polls the shown dialogs.
        web.handleMessageFromPage("goSign", "", null);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SignDialog));
        // doShare answers with a list dialog; the wait covers both the dialog and its list view
        // being created.
        web.handleMessageFromPage("doShare", "{\"title\":\"节气\",\"url\":\"" + HttpUrl.HOME_SOLAR + "\"}", null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);

        // What the page shares is given back to it as JSON, the agent list as a list.
        web.handleMessageFromPage("solarShareData", "{\"termDate\":\"2024-03-20\",\"agentArr\":[{\"name\":\"陈晓\"}]}", null);
        // A one-slot array holds the callback's reply because a lambda can only write into an
        // effectively final variable.
        String[] answer = new String[1];
        web.handleMessageFromPage("solarGetData", "", data -> answer[0] = data);
        JSONObject shared = new JSONObject(answer[0]);
        assertEquals("2024-03-20", shared.getString("termDate"));
        assertEquals("陈晓", shared.getJSONArray("agentArr").getJSONObject(0).getString("name"));

        // showSolar adds a platform dialog fragment tagged "solar", whose web view loads a page
        // that includes the shared agent's name; closeSolar hides it again.
        web.handleMessageFromPage("showSolar", "", null);
        waitUntil(() -> solarShown(main));
        WebView solarWeb = solar(main).getView().findViewById(R.id.solar_webview);
        assertTrue(fetch(shadowOf(solarWeb).getLastLoadedUrl()).contains("陈晓"));
        web.handleMessageFromPage("closeSolar", "", null);
        waitUntil(() -> !solarShown(main));

        // The termDate holds escaped quotes in the JSON, and the reply must give them back as
        // plain quotes, so the stored data goes through a JSON round trip without double escaping.
        web.handleMessageFromPage("solarShareData", "{\"termDate\":\"春分 \\\"3月20日\\\"\",\"agentArr\":[]}", null);
        web.handleMessageFromPage("solarGetData", "", data -> answer[0] = data);
        assertEquals("春分 \"3月20日\"", new JSONObject(answer[0]).getString("termDate"));
    }

    @Test
    public void aPushOpensTheScreenAndTheDefaultHomeHasItsQuery() {
        MainOSRActivity main = openOsrMain();
        JPushInterface.receiveMessage(main, "", "客户张三明天生日", "{}");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getNotification(1) != null);
        // Notification id 1's tap intent must reopen MainOSRActivity and be immutable, as on the
        // other main screen.
        PendingIntent tap = shadowOf(notifications).getNotification(1).contentIntent;
        assertEquals(MainOSRActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        assertTrue((shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Rebuilding the default fragment loads HOME_INDEX, not HOME_OSR_INDEX, and it keeps
        // productChannel 4 and agent 1004 in the query.
        main.setDefaultFragment(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String home = lastUrl(shown(main, WebShowFragment.class));
        assertTrue(home, home.startsWith(HttpUrl.HOME_INDEX + "?productChannel=4&agentCode=1004&"));
    }

    @Test
    public void customersFilterByStarAndNameAndReloadAfterAnAdd() throws Exception {
        MainOSRActivity main = openOsrMain();
        View custom = tab(main, 1, CustomFragment.class).getView();
        RecyclerView list = custom.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        EditText search = custom.findViewById(R.id.custom_edt_input);
        // The search runs on the Enter key, not on each change of the text; one customer matches
        // this text, and the clear icon brings back both.
        search.setText("李");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        custom.findViewById(R.id.custom_iv_clear).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        custom.findViewById(R.id.btn_star_level).performClick();
        // Item 3 of the star-level list keeps a single customer.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("张伟", names(list));
        // Each toolbar radio button changes which customers are listed and in what order while the
        // star filter stays on; names() shows the result in list order.
        custom.findViewById(R.id.toolbar_rb_b).performClick();
        waitUntil(() -> names(list).equals("王芳"));
        custom.findViewById(R.id.toolbar_rb_c).performClick();
        waitUntil(() -> names(list).equals("王芳 张伟"));
        custom.findViewById(R.id.toolbar_rb_a).performClick();
        waitUntil(() -> names(list).equals("张伟"));

        // The add page posts the new customer; back on the list, the visible tab reloads, also
        // when another tab was added after it.
        tab(main, 4, MineFragmentOSR.class);
        tab(main, 1, CustomFragment.class);
        waitUntil(() -> names(list).equals("张伟"));
        custom.findViewById(R.id.toolbar_btn_right).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        String form = fetch(add.getStringExtra("url"));
        // The add form served by the backend carries the agent code in a field, and posting it
        // stores the new customer before the result comes back.
        assertTrue(form, form.contains("name=\"agentCode\" value=\"1004\""));
        post(add.getStringExtra("url"), "agentCode=1004&name=Amy&mobile=13900004009&star_leve=3");
        // A RESULT_OK from the add screen makes the visible customer tab reload; the new customer
        // appears first in the list.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        waitUntil(() -> names(list).equals("Amy 张伟"));
    }

    private static String names(RecyclerView list) {
        // Joins the adapter's names with single spaces, none before the first, so an empty list
        // gives "".
        CustomListAdapter<?> adapter = (CustomListAdapter<?>) list.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.append(i == 0 ? "" : " ").append(adapter.getItem(i).getName());
        }
        return names.toString();
    }

    @Test
    public void birthdayListKeepsTheThirtyDayWindowAndItsHeaders() throws Exception {
        // The customers are replaced by three whose birthdays fall 3, 20 and 40 days from today in
        // earlier years; only the first two are inside the 30-day window.
        backend.osr.customers.clear();
        LocalDate today = LocalDate.now();
        addCustomer("c1", "Ann", today.plusDays(3).minusYears(30));
        addCustomer("c2", "Bob", today.plusDays(20).minusYears(40));
        addCustomer("c3", "Cid", today.plusDays(40).minusYears(50));
        MainOSRActivity main = openOsrMain();
        View custom = tab(main, 1, CustomFragment.class).getView();
        custom.findViewById(R.id.toolbar_rb_d).performClick();
        RecyclerView births = custom.findViewById(R.id.birth_recyclerView);
        CustomListForRecentBirthAdapter adapter = (CustomListForRecentBirthAdapter) births.getAdapter();
        waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals("Ann", adapter.getItem(0).getName());
        // The header id groups the rows: 7 for the birthday 3 days away and 30 for the one 20 days
        // away; the header for id 30 reads "最近30天".
        assertEquals(7, adapter.getHeaderId(0));
        assertEquals(30, adapter.getHeaderId(1));
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(births);
        adapter.onBindHeaderViewHolder(header, 1);
        assertEquals("最近30天", ((TextView) header.itemView).getText().toString());
        // The second row keeps header 30 even after its between_birth value is set to null.
        adapter.getItem(1).setBetween_birth(null);
        assertEquals(30, adapter.getHeaderId(1));

        // Measuring and laying out the RecyclerView creates its child views, so the first row's
        // bless button can be clicked.
        births.measure(0, 0);
        births.layout(0, 0, 480, 800);
        births.getChildAt(0).findViewById(R.id.birth_custom_bless_btn).performClick();
        String bless = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        // The bless page includes a greeting built from the agent's name.
        assertTrue(fetch(bless).contains("陈晓祝您生日快乐"));

        // Back from another tab the birthday list is reloaded, not the lettered one.
        tab(main, 4, MineFragmentOSR.class);
        // Emptying the adapter first means that only a reload can bring the count back to 2.
        adapter.setData(null);
        tab(main, 1, CustomFragment.class);
        waitUntil(() -> adapter.getItemCount() == 2);
        // After the reload the lettered recyclerView stays hidden while the birthday list is
        // shown.
        assertEquals(View.GONE, custom.findViewById(R.id.recyclerView).getVisibility());

        EditText search = custom.findViewById(R.id.custom_edt_input);
        // No customer matches "Zed", so the birthday list empties and its no-data text shows.
        search.setText("Zed");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> custom.findViewById(R.id.birth_custom_nodata_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter.getItemCount());

        // A closed list stops receiving the bus's events.
        CustomFragment closed = shown(main, CustomFragment.class);
        // commitNow removes the fragment at once, running its teardown before the check.
        main.getSupportFragmentManager().beginTransaction().remove(closed).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(closed));
    }

    /** Logs in as the role-4 agent, then starts MainOSRActivity as LoginActivityV2 does for role 4 (no extras). */
    private MainOSRActivity openOsrMain() {
        Activity login = launchToLogin();
        typeLogin(login, "1004", "pass1004");
        // Consumes the intent that the login started, because the test starts MainOSRActivity
        // itself.
        nextStarted(login);
        return open(new Intent(login, MainOSRActivity.class));
    }

    private static <T extends Fragment> T tab(MainOSRActivity main, int index, Class<T> type) {
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(index).performClick();
        return shown(main, type);
    }

    private static <T extends Fragment> T shown(MainOSRActivity main, Class<T> type) {
        // Waits until a visible fragment of the type exists, then returns the first such fragment
        // in the manager's order.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isVisible()));
        return type.cast(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isVisible()).findFirst().get());
    }

    private static String lastUrl(Fragment fragment) {
        // Fragments with a web page hold it under the web_view id; the shadow reports the last URL
        // that was loaded.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private static android.app.DialogFragment solar(Activity main) {
        // The solar dialog is a platform DialogFragment, so it lives in getFragmentManager.
        return (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("solar");
    }

    private static boolean solarShown(Activity main) {
        // A solar fragment that is added but not visible counts as closed.
        return solar(main) != null && solar(main).isVisible();
    }

    private void addCustomer(String id, String name, LocalDate birthday) {
        JsonObject customer = new JsonObject();
        // The character field is the name's first letter, the mobile number is a fixed prefix plus
        // the id, and the star level is 1 with deal 0, so that only the birthday decides which
        // list a row joins.
        for (String[] field : new String[][]{{"id", id}, {"agent_code", "1004"}, {"name", name}, {"character", name.substring(0, 1)},
                {"mobile", "1390000" + id}, {"sex", "0"}, {"birthday", birthday.toString()}, {"star_leve", "1"}, {"deal", "0"}}) {
            customer.addProperty(field[0], field[1]);
        }
        backend.osr.customers.add(customer);
    }
}
