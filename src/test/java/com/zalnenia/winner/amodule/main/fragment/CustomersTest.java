/*
 * Exercises the customers tab of MainActivity and the star-level change screen against the test
 * backend. Each test logs in, opens the tab with openCustomers and reads what the RecyclerViews
 * show. The view pager's pages are found by their "android:switcher" tags: positions 0 to 2 are
 * customer lists, and position 3 groups customers by star level. The search and filter helpers
 * drive the same input box and filter dialog a user would, while waitUntil polls until the
 * server's replies are bound. The field main holds the screen from the last openCustomers call,
 * and labelRows and labelRow read it, so openCustomers must run first; results are also checked in
 * backend.customer's records.
 */
package com.zalnenia.winner.amodule.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.ContactsActivity;
import com.zalnenia.winner.amodule.main.activity.CustomerLabelChangeActivity;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.adapter.CustomListWithHeadersAdapter;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.CustomerFilterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J15, J16 and J17: the customers tab of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class CustomersTest extends AppTestSupport {

    /**
     * The six headers of the labels page as labelRows renders them, level number then title, with
     * no group expanded.
     */
    private static final List<String> LEVELS = List.of("0 新客户", "1 一星客户", "2 二星客户", "3 三星客户", "4 四星客户", "5 五星客户");

    /**
     * Set by openCustomers; labelRows, labelRow and most tests read it, so it is null until a tab
     * has been opened.
     */
    private MainActivity main;

    @Test
    public void customersTabListsSearchesFiltersAndAdds() throws Exception {
        View tab = openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        // Each of the three pages lists its own set of the agent's customers, in order of initial.
        waitUntil(() -> names(pages, 0).equals(List.of("陈静", "王芳", "张伟")));
        waitUntil(() -> names(pages, 1).equals(List.of("李娜", "刘洋")));
        waitUntil(() -> names(pages, 2).equals(List.of("刘洋", "王芳")));

        // One search narrows every page at once; the second page has no match and ends up empty.
        search(tab, "王");
        waitUntil(() -> names(pages, 0).equals(List.of("王芳")) && names(pages, 1).isEmpty());

        // Cancel clears the search and brings back the full first page, so the filter is tested on
        // its own.
        tab.findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> names(pages, 0).size() == 3);
        filter(tab, "女");
        waitUntil(() -> names(pages, 0).equals(List.of("陈静", "王芳")) && names(pages, 1).equals(List.of("李娜")));

        tab.findViewById(R.id.tv_customer_add).performClick();
        String add = webPage(main);
        // Adding opens the web form in MainWebActivity with the agent and the client parameters
        // appended; webPage has already stripped the server head.
        assertEquals("api/v1/customer/addCus?type=1&agentCode=1001&platformType=01&clientType=01", add);
        // The page posts its form, then asks the app to reload the list.
        assertTrue(post(HttpUrl.URLHEAD_HTTP + add, "name=孙丽&mobile=13900000009&sex=1").contains("<title>保存成功</title>"));
        // callFromPage comes from AppTestSupport. "refreshCustomer" is the bridge call that
        // reloads the list, and the new customer then appears in second place.
        callFromPage(HttpUrl.URLHEAD_HTTP + add, "refreshCustomer", "");
        waitUntil(() -> names(pages, 0).equals(List.of("陈静", "孙丽", "王芳")));
    }

    @Test
    public void filtersJoinCodesOfOneTypeAndStayWithTheSearch() {
        View tab = openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        waitUntil(() -> names(pages, 0).size() == 3);
        // Ticking both genders keeps either gender, while the marital option still narrows the
        // list, so two rows remain.
        filter(tab, "男", "女", "已婚");
        waitUntil(() -> names(pages, 0).equals(List.of("王芳", "张伟")));
        // The search applies on top of the filter, so a name that fails the filter stays hidden
        // and the page ends up empty.
        search(tab, "陈");
        waitUntil(() -> names(pages, 0).isEmpty());
    }

    @Test
    public void aScriptReplyWithoutQuotesIsShownWhole() {
        openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        waitUntil(() -> names(pages, 2).size() == 2);
        String reply = "<script>alert(\"请重新登录\")</script>";
        // From here on the list call returns a script page instead of JSON. notifySearch("") on
        // the third page asks for the list again, and the page shows the whole reply unchanged as
        // a toast.
        backend.route("api/v1/customer/customerList", request -> reply);
        ((CustomerItemWXFragment) pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")).notifySearch("");
        waitUntil(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTickedOptionStaysTickedWhenItsRowIsReused() {
        View tab = openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        waitUntil(() -> names(pages, 0).size() == 3);
        tab.findViewById(R.id.rb_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is read from the dialog that initSingle returns, after idling so that the
        // click has shown it.
        View panel = CustomerFilterDialog.initSingle().getDialog().getWindow().getDecorView();
        panel.findViewById(R.id.btn_reset).performClick();
        RecyclerView options = panel.findViewById(R.id.recycler_view);
        // Reset clears every tick. Waiting for more than two rows makes sure positions 1 and 2
        // both exist before the row is rebound.
        waitUntil(() -> options.getChildCount() > 2 && checked(options).isEmpty());
        // "男" (position 1) is ticked, then its row shows "女" and "男" again, as scrolling reuses rows
        CheckBox male = options.getChildAt(1).findViewById(R.id.cb_child);
        male.performClick();
        RecyclerView.ViewHolder row = options.getChildViewHolder(options.getChildAt(1));
        options.getAdapter().bindViewHolder(row, 2);
        options.getAdapter().bindViewHolder(row, 1);
        // After the round trip through position 2, the label and the tick must both match position
        // 1 again.
        assertEquals("男", male.getText().toString());
        assertTrue(male.isChecked());
        panel.findViewById(R.id.btn_confirm).performClick();
        // Confirming with only the male option ticked leaves one row on the first page.
        waitUntil(() -> names(pages, 0).equals(List.of("张伟")));
    }

    @Test
    public void anAgentWithoutCustomersIsAskedToImportContacts() {
        openCustomers("1002");
        // Agent 1002 has no customers, so the tab puts up a platform DialogFragment tagged
        // "commonDialog". It is found through the framework fragment manager, not the support one.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("commonDialog") != null);
        DialogFragment prompt = (DialogFragment) main.getFragmentManager().findFragmentByTag("commonDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有客户，导入手机通讯录可快速添加客户",
                ((TextView) prompt.getDialog().findViewById(R.id.tv_content)).getText().toString());
        // Agreeing starts ContactsActivity, where the contacts are imported.
        prompt.getDialog().findViewById(R.id.tv_yes).performClick();
        assertEquals(ContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsCallVisitShowPortraitsOfDealsAndOpenTheDetail() throws Exception {
        openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        waitUntil(() -> names(pages, 0).size() == 3 && names(pages, 1).size() == 2);
        View zhang = row(pages, 0, "张伟");
        // The portrait button is hidden on this first-page row; the second-page row used below
        // shows it.
        assertEquals(View.GONE, zhang.findViewById(R.id.custom_iv_portrait).getVisibility());
        zhang.findViewById(R.id.custom_iv_tell).performClick();
        // Calling asks for confirmation first. Only after OK is the dial intent started with the
        // customer's number.
        ShadowDialog.getLatestDialog().findViewById(com.libs.utils.R.id.libs_dlg_ok).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        // The call is also reported to the backend, which records the agent, customer id, name and
        // number as one string.
        waitUntil(() -> backend.customer.calls.contains("1001 c1 张伟 13900000001"));

        zhang.findViewById(R.id.custom_iv_visit).performClick();
        String visit = webPage(main);
        // The visit form takes the agent, the customer's id and the customer's name, URI-encoded.
        assertEquals("visitController/toAddVisitJsp?agentCode=1001&customerId=c1&customerName=" + Uri.encode("张伟"), visit);
        // Posting a note to the visit form stores it, and the detail page then lists it under
        // today's date.
        post(HttpUrl.URLHEAD_HTTP + visit, "content=面谈保单需求");
        zhang.findViewById(R.id.ll_info).performClick();
        String detail = webPage(main);
        // The detail page is opened with the customer id and the client parameters, but without
        // the agent code.
        assertEquals("api/v1/customer/info?id=c1&platformType=01&clientType=01", detail);
        assertTrue(fetch(HttpUrl.URLHEAD_HTTP + detail).contains(LocalDate.now() + " 面谈保单需求"));

        View li = row(pages, 1, "李娜");
        li.findViewById(R.id.custom_iv_portrait).performClick();
        String portrait = webPage(main);
        // The portrait address carries the agent as agentNo, then the phone, the id and the
        // identity number of the customer.
        assertEquals("bigDateClientCon/acceptBigDataUserInfo?agentNo=1001&phoneNo=13900000002&id=c2&idNo=110101199007152222", portrait);
        assertTrue(fetch(HttpUrl.URLHEAD_HTTP + portrait).contains("<p>李娜</p><p>四星客户</p><p>已成交</p>"));

        // Sticky headers by initial: room for a header above the first of the L group only.
        RecyclerView.LayoutManager rows = ((RecyclerView) li.getParent()).getLayoutManager();
        assertTrue(rows.getTopDecorationHeight(li) > rows.getTopDecorationHeight(row(pages, 1, "刘洋")));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void theSideBarJumpsToTheTouchedInitial() {
        openCustomers("1001");
        FragmentManager pages = main.getSupportFragmentManager();
        // At the 470dp height only the first row fits, so the first page shows a single name.
        waitUntil(() -> names(pages, 0).equals(List.of("陈静")));
        View bar = pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.quickSideBarView);
        // The bar shows the list's initials C, W, Z in equal slots; touch the last one.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() * 5 / 6f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() * 5 / 6f);
        // The list scrolls until a Z row is showing and the C row has left the screen.
        waitUntil(() -> names(pages, 0).contains("张伟") && !names(pages, 0).contains("陈静"));
    }

    @Test
    public void labelsGroupByStarAndTheChosenCustomersMoveToAStar() {
        openCustomers("1001");
        waitUntil(() -> labelRows().equals(LEVELS));
        // Tapping a level header expands its customers directly below it, each rendered as name
        // then level letter. Idling for one second lets the expansion finish.
        labelRow("4 四星客户").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> labelRows().contains("李娜 A"));
        assertEquals(labelRows().indexOf("4 四星客户") + 1, labelRows().indexOf("李娜 A"));

        // The import button on the five-star row starts the change screen with customerLevel "6",
        // one above the row's number. The "0" row later gives "1" in the same way.
        labelRow("5 五星客户").findViewById(R.id.tv_import).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("6", next.getStringExtra("customerLevel"));
        CustomerLabelChangeActivity change = open(next);
        FragmentManager pages = change.getSupportFragmentManager();
        waitUntil(() -> names(pages, 0).size() == 3 && names(pages, 1).size() == 2);
        // In the change screen, tapping a row's info area ticks it just as its checkbox does. Both
        // chosen customers move, while the untouched one keeps level 2.
        row(pages, 0, "张伟").findViewById(R.id.ll_info).performClick();
        row(pages, 1, "刘洋").findViewById(R.id.cb_customer).performClick();
        change.findViewById(R.id.tv_import).performClick();
        waitUntil(change::isFinishing);
        assertEquals("6", customer("c1").get("star_leve").getAsString());
        assertEquals("6", customer("c4").get("star_leve").getAsString());
        assertEquals("2", customer("c3").get("star_leve").getAsString());

        // Once the screen finishes, the labels page returns to its collapsed headers. The
        // five-star group then holds both moved customers with letter G.
        waitUntil(() -> labelRows().equals(LEVELS));
        labelRow("5 五星客户").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> labelRows().containsAll(List.of("刘洋 G", "张伟 G")));
    }

    @Test
    public void theStarScreenSelectsPerPageFiltersAndNeedsAChoice() {
        openCustomers("1001");
        waitUntil(() -> labelRows().equals(LEVELS));
        labelRow("0 新客户").findViewById(R.id.tv_import).performClick();
        CustomerLabelChangeActivity change = open(shadowOf(main).getNextStartedActivity());
        FragmentManager pages = change.getSupportFragmentManager();
        waitUntil(() -> names(pages, 0).size() == 3 && names(pages, 1).size() == 2);

        // With nothing ticked, import only shows a prompt.
        change.findViewById(R.id.tv_import).performClick();
        assertEquals("请选择需要导入的客户", ShadowToast.getTextOfLatestToast());

        // The filter dialog works on the change screen too; its decor view is passed as the view
        // that holds the filter button.
        filter(change.getWindow().getDecorView(), "男");
        waitUntil(() -> names(pages, 0).equals(List.of("张伟")) && names(pages, 1).equals(List.of("刘洋")));
        ((CheckBox) change.findViewById(R.id.cb_select_all)).setChecked(true);
        change.findViewById(R.id.tv_import).performClick();
        waitUntil(change::isFinishing);
        assertEquals("1", customer("c1").get("star_leve").getAsString());
        assertEquals("4", customer("c4").get("star_leve").getAsString());
    }

    @Test
    public void inTalentModeTheChosenCustomersBecomeTalents() {
        loginAs("1001", "pass1001");
        // customerLevel "talent" puts the change screen in talent mode without going through the
        // tab, but loginAs still has to run first.
        Intent talent = new Intent(RuntimeEnvironment.getApplication(), CustomerLabelChangeActivity.class).putExtra("customerLevel", "talent");
        CustomerLabelChangeActivity change = Robolectric.buildActivity(CustomerLabelChangeActivity.class, talent).setup().get();
        FragmentManager pages = change.getSupportFragmentManager();
        waitUntil(() -> names(pages, 1).size() == 2);
        View li = row(pages, 1, "李娜");
        // In talent mode the rows hide the call button.
        assertEquals(View.GONE, li.findViewById(R.id.custom_iv_tell).getVisibility());
        li.findViewById(R.id.cb_customer).performClick();
        change.findViewById(R.id.tv_import).performClick();
        waitUntil(change::isFinishing);
        // The chosen customer is sent to backend.learn as a talent, found here by mobile, and its
        // star level becomes 5.
        assertTrue(backend.learn.talents.stream().anyMatch(t -> "13900000002".equals(t.get("mobile").getAsString())));
        assertEquals("5", customer("c2").get("star_leve").getAsString());
    }

    @Test
    public void aNamelessCustomerShowsItsInitialInPlaceOfThePhoto() {
        // Binds the adapter directly, with no screen, to check the placeholder shown in place of a
        // photo.
        CustomListWithHeadersAdapter adapter = new CustomListWithHeadersAdapter(RuntimeEnvironment.getApplication());
        Customer nameless = new Customer();
        nameless.setCharacter("w");
        nameless.setMobile("13900000009");
        adapter.setData(List.of(nameless));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // With no name, the photo placeholder shows the character upper-cased, turning "w" into
        // "W"; the phone is still shown.
        assertEquals("W", ((TextView) row.itemView.findViewById(R.id.custom_tv_photo)).getText().toString());
        assertEquals("13900000009", ((TextView) row.itemView.findViewById(R.id.custom_tv_phone)).getText().toString());
        // One with no initial either goes under "#", as the server groups names without a letter.
        adapter.setData(List.of(new Customer()));
        // A customer whose character is unset gets '#' as its header id; the char is widened to
        // compare with the returned id.
        assertEquals('#', adapter.getHeaderId(0));
    }

    /** Logs in and taps the customers tab; returns the tab's view. */
    private View openCustomers(String account) {
        // loginAs from AppTestSupport returns the MainActivity, and each seeded account's password
        // is "pass" followed by its code.
        main = loginAs(account, "pass" + account);
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(1).performClick();
        // Idling lets the tab switch commit its fragment before it is looked up by its tag, the
        // class name followed by the tab index 1.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(CustomFragmentV2.class.getCanonicalName() + 1).getView();
    }

    private static void search(View screen, String text) {
        EditText box = screen.findViewById(R.id.custom_edt_input);
        box.setText(text);
        // The search runs on the editor's search action, so that action is fired after the text is
        // set.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the filter panel, clears it, ticks the options with these labels and confirms. */
    private static void filter(View screen, String... labels) {
        screen.findViewById(R.id.rb_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = CustomerFilterDialog.initSingle().getDialog().getWindow().getDecorView();
        panel.findViewById(R.id.btn_reset).performClick();
        RecyclerView options = panel.findViewById(R.id.recycler_view);
        // Waits until the reset has rebound the rows with no ticks, so only the labels given end
        // up ticked.
        waitUntil(() -> options.getChildCount() > 0 && checked(options).isEmpty());
        for (String label : labels) {
            // Only rows that are attached are searched, and a label that is not on screen is
            // passed over; the tall screen keeps the options attached.
            for (int i = 0; i < options.getChildCount(); i++) {
                View box = options.getChildAt(i).findViewById(R.id.cb_child);
                // contentEquals compares with the CheckBox's CharSequence text directly. Rows
                // without cb_child are passed over.
                if (box != null && label.contentEquals(((CheckBox) box).getText())) {
                    box.performClick();
                }
            }
        }
        panel.findViewById(R.id.btn_confirm).performClick();
    }

    private static List<View> checked(RecyclerView options) {
        List<View> checked = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            View box = options.getChildAt(i).findViewById(R.id.cb_child);
            if (box != null && ((CheckBox) box).isChecked()) {
                checked.add(box);
            }
        }
        return checked;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at x = 5, near the bar's left edge, with the same down time and event
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    /** The list rows of the customer page at this position. */
    private static RecyclerView list(FragmentManager pages, int position) {
        // Pager pages carry the FragmentPagerAdapter tag "android:switcher:" plus the pager id and
        // the position.
        return pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView().findViewById(R.id.recyclerView);
    }

    /** The names the page shows, top to bottom. */
    private static List<String> names(FragmentManager pages, int position) {
        // Only attached children are read, so this reflects what is laid out; the class-level
        // h2500dp height keeps every seeded row attached.
        RecyclerView list = list(pages, position);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Page 2 binds a different row layout, whose name view is custom_tv_name_wx.
            TextView name = list.getChildAt(i).findViewById(position == 2 ? R.id.custom_tv_name_wx : R.id.custom_tv_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(FragmentManager pages, int position, String name) {
        RecyclerView list = list(pages, position);
        // A name that is not shown gives index -1, and getChildAt then returns null.
        return list.getChildAt(names(pages, position).indexOf(name));
    }

    /** The labels page: "level title" for a star level, "name letter" for a customer in it. */
    private List<String> labelRows() {
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3")
                .getView().findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_star_title);
            // A header row has tv_star_title and renders as level then title. A customer row has
            // none and renders as name then its level view, as in "name A".
            TextView first = title != null ? row.findViewById(R.id.tv_star_level) : row.findViewById(R.id.custom_tv_name);
            TextView second = title != null ? title : row.findViewById(R.id.tv_star_level);
            rows.add(first.getText() + " " + second.getText());
        }
        return rows;
    }

    private View labelRow(String text) {
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3")
                .getView().findViewById(R.id.recycler_view);
        // As in row, text that is not shown gives index -1 and a null view.
        return list.getChildAt(labelRows().indexOf(text));
    }

    private JsonObject customer(String id) {
        // Reads the backend's live record, so star_leve reflects what the change screen sent.
        // get() throws if no record has the id.
        return backend.customer.customers.stream().filter(c -> id.equals(c.get("id").getAsString())).findFirst().get();
    }

    /** The address of the web page the main screen opened last, after the server head. */
    private String webPage(MainActivity main) {
        // Takes the next started activity off the queue, so each call moves on to the one after
        // it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        // Removes the head and "mapp-web/", then any leading slashes, so the result compares with
        // relative paths such as "api/v1/...".
        return next.getStringExtra("url").replace(backend.head() + "mapp-web/", "").replaceAll("^/+", "");
    }
}
