/*
 * Exercises the talents screen under Robolectric: each test logs in, opens the recruiting tab,
 * taps its talents row and builds TalentActivity from the intent that tap started. Helpers read
 * what the screen shows by idling the main looper and finding the pager's page fragments by tag.
 * Tests assert on the displayed texts, the adapter data and the URLs of started screens, and they
 * post forms or call page functions on the backend before waiting for a reload. Every screen built
 * through openTalents is recorded and torn down after each test.
 */
package com.zalnenia.winner.amodule.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.adapter.CustomListAdapter;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.amodule.main.fragment.DynamicFragment;
import com.zalnenia.winner.amodule.main.fragment.LearnTabsTest;
import com.zalnenia.winner.amodule.main.fragment.MineTabTest;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.CustomerFilterDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** J21: the talents screen, reached from the recruiting tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class TalentActivityTest extends AppTestSupport {

    /** Logs in, waits for the manager check and taps "人才管理" on the recruiting tab; returns what that starts. */
    private Intent talentsIntent(String account) {
        // The password is derived from the account, so "1001" logs in with "pass1001".
        MainActivity main = loginAs(account, "pass" + account);
        // The manager flag must end up true for account 1002 and false for any other account
        // before the tab is opened.
        waitUntil(() -> Constants.IS_MANAGER == "1002".equals(account));
        DynamicFragment recruit = LearnTabsTest.openTab(main, 3);
        while (started() != null) ;
        LearnTabsTest.row(recruit, 2).performClick();
        return started();
    }

    /** The talents screens this test opened; they are closed after it, as the user leaves them. */
    private final List<ActivityController<TalentActivity>> opened = new ArrayList<>();

    @After
    public void closeTalents() {
        // Walks the usual lifecycle order of pause, stop, destroy for each screen still in the
        // list.
        opened.forEach(screen -> screen.pause().stop().destroy());
    }

    private TalentActivity openTalents(Intent intent) {
        // setup() takes the activity through create, start and resume before it is recorded for
        // teardown.
        ActivityController<TalentActivity> screen = Robolectric.buildActivity(TalentActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private TalentActivity talents(String account) {
        TalentActivity talents = openTalents(talentsIntent(account));
        // Returns only after the first list load has filled the adapter.
        waitUntil(() -> !names(talents).isEmpty());
        return talents;
    }

    private static Intent started() {
        // Each call pops one queued intent and returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View page(FragmentActivity screen, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 0 is the talent list, 1 the visits and 2 the manager check page.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** The texts the list shows top to bottom, once it has been laid out. */
    private static List<String> texts(RecyclerView list, int id) {
        // Idling 20 ms lets pending layout run first; only attached children are read, so rows
        // that were never laid out are not returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the view, such as headers, yield null and are skipped.
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The talents the list holds, top to bottom. */
    private static List<String> names(TalentActivity talents) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than views, so every loaded talent counts whether or not
        // it is on screen.
        for (Customer talent : ((CustomListAdapter<?>) ((RecyclerView) page(talents, 0).findViewById(R.id.recyclerView)).getAdapter()).getData()) {
            names.add(talent.getName());
        }
        return names;
    }

    private static void search(EditText box, String text) {
        box.setText(text);
        // Fires the search action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int requests(String path) {
        return backend.learn.requests.get(path).get();
    }

    @Test
    public void talentsShowTheListAndVisitsAndTheirPagesAddAndRecord() throws Exception {
        TalentActivity talents = talents("1001");
        // A non-manager account gets two pages, the list and the visits.
        assertEquals(2, ((ViewPager) talents.findViewById(R.id.view_pager)).getAdapter().getCount());
        waitUntil(() -> names(talents).equals(List.of("陈晨", "韩梅", "李雷")));
        // Sticky headers by initial: room for a header above the first row.
        RecyclerView list = page(talents, 0).findViewById(R.id.recyclerView);
        assertTrue(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(0)) > 0);

        RecyclerView visits = page(talents, 1).findViewById(R.id.recycler_view);
        waitUntil(() -> texts(visits, R.id.tv_content).size() == 2);
        assertEquals(List.of("参加事业说明会", "初次面谈，了解职业规划"), texts(visits, R.id.tv_content));
        visits.getChildAt(1).performClick();
        // The second visit row opens the detail URL with the agent code and that visit's id v2.
        assertEquals(HttpUrl.VISIT_DETAIL + "?agentCode=1001&visitId=v2", started().getStringExtra("url"));

        talents.findViewById(R.id.tv_customer_add).performClick();
        Intent add = shadowOf(talents).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(HttpUrl.URL_TALENT_ADD_URL + "?agentCode=1001", add.getStringExtra("url"));
        // Each page posts its form, then asks the app to reload the list it changed.
        post(add.getStringExtra("url"), "name=王强&mobile=13700000009&age=30&sex=0&source=2");
        callFromPage(add.getStringExtra("url"), "refreshEvent", "talentList");
        // The added talent joins the existing three and the order is checked as a whole.
        waitUntil(() -> names(talents).equals(List.of("陈晨", "韩梅", "李雷", "王强")));

        // Finds the row view by the position of its name among the laid-out names.
        View chen = list.getChildAt(texts(list, R.id.custom_tv_name).indexOf("陈晨"));
        chen.findViewById(R.id.custom_iv_visit).performClick();
        String visit = started().getStringExtra("url");
        assertEquals(HttpUrl.URL_TALENT_TO_VISIT + "?id=t1", visit);
        post(visit, "content=第二次面谈&visitLabel=复访");
        callFromPage(visit, "refreshEvent", "talentVisitRecord");
        // The new visit shows above the two earlier ones.
        waitUntil(() -> texts(visits, R.id.tv_content).equals(List.of("第二次面谈", "参加事业说明会", "初次面谈，了解职业规划")));
        chen.findViewById(R.id.ll_info).performClick();
        String detail = fetch(started().getStringExtra("url"));
        // The detail page lists today's date in ISO form followed by the new visit content.
        assertTrue(detail, detail.contains("<li>" + LocalDate.now() + " 第二次面谈</li>"));
    }

    @Test
    public void searchAndFiltersNarrowTheList() {
        TalentActivity talents = talents("1001");
        View list = page(talents, 0);
        search(list.findViewById(R.id.custom_edt_input), "韩");
        waitUntil(() -> names(talents).equals(List.of("韩梅")));
        // Cancelling the search brings back all three talents.
        list.findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> names(talents).size() == 3);

        list.findViewById(R.id.rb_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter dialog lives in the framework fragment manager, tagged with its class name.
        CustomerFilterDialog filter = (CustomerFilterDialog) talents.getFragmentManager().findFragmentByTag(CustomerFilterDialog.class.getName());
        View panel = filter.getDialog().getWindow().getDecorView();
        RecyclerView options = panel.findViewById(R.id.recycler_view);
        waitUntil(() -> options.getChildCount() > 0);
        MineTabTest.click(options, "转介绍");
        panel.findViewById(R.id.btn_confirm).performClick();
        // Keeping only the "转介绍" source leaves two of the three talents.
        waitUntil(() -> names(talents).equals(List.of("陈晨", "韩梅")));
    }

    @Test
    public void onlyManagersGetTheCheckPage() throws Exception {
        // The same count for 1001 is checked again so the contrast with 1002 below holds within
        // one test.
        assertEquals(2, ((ViewPager) talents("1001").findViewById(R.id.view_pager)).getAdapter().getCount());

        TalentActivity talents = talents("1002");
        ViewPager pager = talents.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("查看增员对象", pager.getAdapter().getPageTitle(2));
        View check = page(talents, 2);
        search(check.findViewById(R.id.et_search), "韩");
        RecyclerView found = check.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(found, R.id.tv_name).equals(List.of("韩梅")));
        assertEquals("转介绍", texts(found, R.id.tv_source).get(0));
        found.getChildAt(0).findViewById(R.id.tv_check).performClick();
        String pep = started().getStringExtra("url");
        // The check URL carries the manager's code and name together with the chosen talent's id
        // and name.
        assertEquals(HttpUrl.URL_TALENT_PEP + "?agentCode=1002&byId=t3&agentName=李华&byName=韩梅", pep);
        assertTrue(fetch(pep).contains("李华查看韩梅"));
    }

    @Test
    public void importFromCustomersOrContactsAddsTalentsAndReloadsTheList() {
        // Registers a contacts provider holding one entry for the contacts import to read.
        ContactsActivityTest.PhoneContacts phone = Robolectric.setupContentProvider(ContactsActivityTest.PhoneContacts.class, ContactsContract.AUTHORITY);
        phone.add(1, "Alice", "13900002222");
        TalentActivity talents = talents("1001");

        talents.findViewById(R.id.tv_customer_import).performClick();
        MineTabTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客户管理导入");
        Intent fromCustomers = shadowOf(talents).getNextStartedActivity();
        // The customer picker is asked for the "talent" level.
        assertEquals("talent", fromCustomers.getStringExtra("customerLevel"));
        CustomerLabelChangeActivity customers = open(fromCustomers);
        waitUntil(() -> texts(page(customers, 0).findViewById(R.id.recyclerView), R.id.custom_tv_name).size() == 3);
        ((CheckBox) customers.findViewById(R.id.cb_select_all)).setChecked(true);
        customers.findViewById(R.id.tv_import).performClick();
        // Selecting all three customers and importing closes the picker and grows the list from
        // three to six.
        waitUntil(() -> customers.isFinishing() && names(talents).size() == 6);
        assertEquals(List.of("陈晨", "陈静", "韩梅", "李雷", "王芳", "张伟"), names(talents));

        talents.findViewById(R.id.tv_customer_import).performClick();
        MineTabTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通讯录导入");
        Intent fromContacts = shadowOf(talents).getNextStartedActivity();
        assertEquals(HttpUrl.URL_TALENT_IMPORT_CONTACT, fromContacts.getStringExtra("url"));
        ContactsActivity contacts = open(fromContacts);
        waitUntil(() -> texts(contacts.findViewById(R.id.recycler_view), R.id.tv_name).size() == 1);
        contacts.findViewById(R.id.tv_select_all).performClick();
        contacts.findViewById(R.id.toolbar_btn_right).performClick();
        waitUntil(() -> contacts.isFinishing() && names(talents).size() == 7);
        // The single contact is added as a seventh talent and is listed first.
        assertEquals("Alice", names(talents).get(0));
    }

    @Test
    public void anEmptyVisitAnswerKeepsTheShownVisits() throws Exception {
        TalentActivity talents = talents("1001");
        RecyclerView visits = page(talents, 1).findViewById(R.id.recycler_view);
        waitUntil(() -> texts(visits, R.id.tv_content).size() == 2);
        AtomicBoolean answered = new AtomicBoolean();
        // From here the visit-record route answers with the JSON literal null.
        backend.route("talent/visit/record", request -> {
            answered.set(true);
            return "null";
        });
        // Code 2 asks for the visit records to reload.
        EventBus.getDefault().post(new RefreshEvent(2));
        waitUntil(answered::get);
        // The sleep gives the response time to be delivered before the looper is drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("参加事业说明会", "初次面谈，了解职业规划"), texts(visits, R.id.tv_content));
        // The adapter reports three items while two rows carry visit text, and both counts are
        // unchanged by the empty answer.
        assertEquals(3, visits.getAdapter().getItemCount());
    }

    @Test
    public void refreshEventsReloadOnlyTheirPageOfTheOpenScreen() throws Exception {
        Intent intent = talentsIntent("1001");
        openTalents(intent);
        // The first screen is destroyed before a second is built from the same intent, so any
        // request it still made would show in the counts below.
        opened.remove(0).pause().stop().destroy();
        TalentActivity talents = openTalents(intent);
        waitUntil(() -> names(talents).size() == 3);
        // Baseline request counts are taken once the second screen has loaded.
        int lists = requests("talent/list");
        int visits = requests("talent/visit/record");

        EventBus.getDefault().post(new RefreshEvent(1));
        waitUntil(() -> requests("talent/list") > lists);
        EventBus.getDefault().post(new RefreshEvent(2));
        waitUntil(() -> requests("talent/visit/record") > visits);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Each counter rose by exactly one: code 1 reloaded only the list, code 2 only the visits,
        // and the destroyed screen added nothing.
        assertEquals(lists + 1, requests("talent/list"));
        assertEquals(visits + 1, requests("talent/visit/record"));
    }
}
