/*
 * Checks the home tab as MainActivity hosts it after login: the sections built from the backend's
 * layout lists, their order and grid spans, the notice ticker, the unread-message dot and the
 * targets the rows open. home polls the fragment manager until a HomeFragment exists, has no
 * request pending and holds sections of types 2 and 8, so each test starts from a loaded list. row
 * scrolls the RecyclerView and idles the looper before reading a bound item view. started and
 * clearStarted take intents off the application's queue of started activities, and some tests read
 * reqCount, mList or the SwipeRefreshLayout's listener directly.
 */
package com.zalnenia.winner.amodule.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.Notice;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** J13: the home tab as MainActivity hosts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {

    /** Logs in and waits until every section of the seeded layout list is shown. */
    public static HomeFragment home(Activity main) {
        // A one-slot array lets the lambda pass out the fragment it finds.
        HomeFragment[] home = new HomeFragment[1];
        waitUntil(() -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment) {
                    home[0] = (HomeFragment) f;
                }
            }
            // reqCount of 0 means the fragment has no request outstanding, and types 2 and 8, the
            // notice and rank sections, show that the later sections have arrived.
            return home[0] != null && home[0].reqCount == 0 && types(home[0]).contains(8) && types(home[0]).contains(2);
        });
        return home[0];
    }

    static List<Integer> types(HomeFragment home) {
        List<Integer> types = new ArrayList<>();
        for (IMultiItem item : home.mList) {
            types.add(item.getItemType());
        }
        return types;
    }

    /** The row at the position, scrolled into view and bound. */
    public static View row(HomeFragment home, int position) {
        home.mRecyclerView.scrollToPosition(position);
        // Fifty milliseconds of idling lets the layout pass bind the item; otherwise
        // findViewHolderForAdapterPosition returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return home.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // Reads from the application's shadow, so launches made by any activity or fragment are
        // seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void clearStarted() {
        while (started() != null) ;
    }

    @Test
    public void homeShowsTheServersSectionsAndOpensTheirLinks() throws Exception {
        HomeFragment home = home(loginAs("1001", "pass1001"));
        // Positions follow the section order: 0 banner, 1 notice, 2 to 4 functions, 5 sign, 6
        // products header, 7 product, 8 ad, 9 ranks header, 10 first rank.
        assertEquals("客户拜访", text(row(home, 2), R.id.tv_function));
        assertEquals("热销产品", text(row(home, 6), R.id.tv_title));
        assertEquals("安心终身寿险", text(row(home, 7), R.id.tv_product_name));
        assertEquals("李华", text(row(home, 10), R.id.tv_name));
        // The banner row holds the message dot, which is visible right after login.
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.notice_circle).getVisibility());

        // Drains the intents left from login, so started() returns the one caused by the click.
        clearStarted();
        row(home, 2).performClick();
        Intent web = started();
        assertEquals(MainWebActivity.class.getName(), web.getComponent().getClassName());
        // The function's link gets the agent code appended, and the page served at it lists the
        // customers to visit.
        assertEquals(HttpUrl.URLHEAD_HTTP + "page?title=客户拜访&agentCode=1001", web.getStringExtra("url"));
        assertTrue(fetch(web.getStringExtra("url")).contains("<title>客户拜访</title></head><body><p>王小明</p>"));
    }

    @Test
    public void sectionsKeepTheirOrderAndSpansWhateverTheServerSends() {
        HomeFragment home = home(loginAs("1001", "pass1001"));
        // banner, notice, 3 functions (the team board is for role 1), sign, products header and the
        // one product of channel 1, ad, ranks header and 3 ranks by premium
        assertEquals(List.of(1, 2, 3, 3, 3, 4, 5, 6, 7, 5, 8, 8, 8), types(home));
        List<Integer> spans = new ArrayList<>();
        for (IMultiItem item : home.mList) {
            spans.add(item.getSpanSize());
        }
        // Spans are out of four columns: each of the three function cells takes one, and every
        // other section fills its row.
        assertEquals(List.of(4, 4, 1, 1, 1, 4, 4, 4, 4, 4, 4, 4, 4), spans);
        // both type-5 headers are bound by the header delegate, though the divider claims type 5 too
        assertEquals("业绩排行", text(row(home, 9), R.id.tv_title));
        assertEquals("完整榜单", text(row(home, 9), R.id.tv_more));
    }

    @Test
    public void noticesRotateForTheAgentsBranch() {
        HomeFragment home = home(loginAs("1001", "pass1001"));
        View notice = row(home, 1);
        // The ticker may already have turned once while the screen loaded: check the turns, not
        // which notice comes first.
        String first = shownNotice(notice);
        // Two seconds of idling moves the ticker on by one notice. A second turn brings back the
        // first, since there are only two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        String second = shownNotice(notice);
        // Only the two notices for the agent's branch and the head office appear.
        assertEquals(java.util.Set.of("总公司：系统升级通知", "上海分公司：季度表彰"), java.util.Set.of(first, second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(first, shownNotice(notice));
    }

    @Test
    public void aTickerMadeInCodeTakesItsNoticesAndStops() {
        CarouselView ticker = new CarouselView(RuntimeEnvironment.getApplication());
        // Gson reads these snippets with unquoted keys and single quotes because fromJson parses
        // leniently.
        ticker.updateListAndView(List.of(new Gson().fromJson("{title:'一'}", Notice.class),
                new Gson().fromJson("{title:'二'}", Notice.class)), 4000);
        // stopLooping leaves the item list in place, so the count is still 2.
        ticker.stopLooping();
        assertEquals(2, ticker.getItemCount());
    }

    /**
     * The title the ticker put up last. Robolectric's ViewAnimator shadow keeps the shown index apart
     * from the ViewSwitcher's own, so the view the ticker writes each title to is getNextView().
     */
    private static String shownNotice(View noticeRow) {
        return text(((ViewSwitcher) noticeRow.findViewById(R.id.carousel_view)).getNextView(), R.id.tv_carousel_item);
    }

    @Test
    public void inAppLinksOpenTalentsOrLogOut() {
        Activity main = loginAs("1001", "pass1001");
        HomeFragment home = home(main);
        clearStarted();
        row(home, 3).performClick();
        // Positions 3 and 4 are the second and third function cells. Their targets are in-app: the
        // talents screen, and logout, which also finishes the main screen.
        assertEquals("com.zalnenia.winner.amodule.main.activity.TalentActivity", started().getComponent().getClassName());
        row(home, 4).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUnreadDotStaysOffOnceOpenedUntilRefreshFindsNewMessages() throws Exception {
        HomeFragment home = home(loginAs("1001", "pass1001"));
        clearStarted();
        // Opening messages passes the agent code appended to the list address, and the dot stays
        // off when the row is rebound.
        row(home, 0).findViewById(R.id.rl_msg).performClick();
        assertEquals(HttpUrl.JUPM_MESSAGE_LIST + "1001", started().getStringExtra("url"));
        home.mAdapter.notifyDataSetChanged();
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.notice_circle).getVisibility());

        // Leaves exactly one message unread in the backend, so the refresh has to turn the dot
        // back on.
        backend.home.messages.forEach(m -> m.getAsJsonObject().addProperty("read", true));
        backend.home.messages.get(0).getAsJsonObject().addProperty("read", false);
        // Counts the "BA" layout requests before the refresh to show that it asks for that layout
        // exactly once more.
        int banners = backend.home.layoutRequests.get("BA").get();
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.refresh);
        refresh.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener field is read by reflection and called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing() && row(home, 0).findViewById(R.id.notice_circle).getVisibility() == View.VISIBLE);
        assertEquals(banners + 1, backend.home.layoutRequests.get("BA").get());
        // The refresh replaces the list rather than adding to it, leaving 13 sections.
        assertEquals(13, home.mList.size());
    }

    @Test
    public void aProductAnswerWithoutInfoKeepsTheRowsOfTheBusinessTab() throws Exception {
        // The first answer lists one product under info.
        backend.route("commonController/getHomeProduct", request -> "{\"info\":[{\"productCode\":\"P1\",\"productName\":\"安心保\"}]}");
        FragmentActivity main = loginAs("1001", "pass1001");
        ShowFragment business = new ShowFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_body, business).commitNow();
        ListView products = business.getView().findViewById(R.id.show_listview);
        // Waits until the ShowFragment list is bound with that one product.
        waitUntil(() -> products.getAdapter().getCount() == 1);
        AtomicBoolean answered = new AtomicBoolean();
        backend.route("commonController/getHomeProduct", request -> {
            answered.set(true);
            // The second answer has info set to null, and the rows already shown must stay.
            return "{\"info\":null}";
        });
        SwipeRefreshLayout refresh = business.getView().findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(answered::get);
        // answered only shows that the request arrived; the sleep gives the reply time to be
        // posted to the main thread, and the idle then runs it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        clearStarted();
        // Clicking the first product opens its page, with its code passed as productcode in the
        // url.
        products.performItemClick(null, 0, 0);
        assertTrue(started().getStringExtra("url").contains("productcode=P1"));
    }

    @Test
    public void noLayoutsShowsTheTestButtonOnly() {
        // Replaces the seed's sceneLayouts entry under "1" with an empty array before login.
        backend.seed.getAsJsonObject("sceneLayouts").add("1", new JsonArray());
        Activity main = loginAs("1001", "pass1001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_test).getVisibility());
        // With no layouts, the fragment asks for no layout content and shows only the test button.
        assertTrue(backend.home.layoutRequests.isEmpty());
    }
}
