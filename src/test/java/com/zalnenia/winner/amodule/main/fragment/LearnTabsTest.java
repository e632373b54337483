/*
 * Drives the learn tab (index 2) and the recruiting tab (index 3) of a logged-in main screen under
 * Robolectric, and checks the list each tab builds from the backend's layout answers. openTab taps
 * a bottom tab, runs the main looper, finds the fragment by its tag, and polls until the fragment
 * has a list and its spinner has stopped. The other helpers then read that fragment's mList, or
 * scroll a row into view and return its bound item view. Tests that edit backend.learn.scenes do
 * so before openTab or before pull, because the tab reads the scenes only when it loads or
 * refreshes.
 */
package com.zalnenia.winner.amodule.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.activity.TalentActivity;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.learn.StreamPast;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.GlideRoundTransform;
import com.zalnenia.winner.views.itemdelegate.learn.LearnPastDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19: the learn tab (scene 3) and the recruiting tab (scene 5) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LearnTabsTest extends AppTestSupport {

    /** Taps the tab (2 learn, 3 recruiting) and waits until every section has answered. */
    public static DynamicFragment openTab(MainActivity main, int index) {
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(index).performClick();
        // Running the looper lets the queued fragment transaction run, so findFragmentByTag can
        // see the tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is the canonical class name with the tab index appended. Index 2 is looked up
        // under DynamicLearnFragment and any other index under DynamicFragment, so for index 3 the
        // tag ends in "DynamicFragment3".
        DynamicFragment tab = (DynamicFragment) main.getSupportFragmentManager().findFragmentByTag(
                (index == 2 ? DynamicLearnFragment.class : DynamicFragment.class).getCanonicalName() + index);
        // The list alone is not enough, because it can fill while the spinner still shows. Waiting
        // for both means every section has answered before the tab is returned.
        waitUntil(() -> !tab.mList.isEmpty() && !refresh(tab).isRefreshing());
        return tab;
    }

    /**
     * Needs the fragment's view to exist, so call it only after openTab has returned.
     */
    static SwipeRefreshLayout refresh(DynamicFragment tab) {
        return tab.getView().findViewById(R.id.refresh);
    }

    /** The row at the position, scrolled into view and bound. */
    public static View row(DynamicFragment tab, int position) {
        // scrollToPosition only asks for a layout. The 50 ms idle lets the layout run, because
        // findViewHolderForAdapterPosition finds only rows that have been laid out, and a missing
        // row makes the next line throw.
        tab.mRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return tab.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lists item types in list order, so a whole tab's layout can be compared in one assertion.
     */
    static List<Integer> types(DynamicFragment tab) {
        List<Integer> types = new ArrayList<>();
        for (IMultiItem item : tab.mList) {
            types.add(item.getItemType());
        }
        return types;
    }

    /**
     * Lists span sizes in list order. Each visual row adds up to 60, for example four 15s or two
     * 30s.
     */
    static List<Integer> spans(DynamicFragment tab) {
        List<Integer> spans = new ArrayList<>();
        for (IMultiItem item : tab.mList) {
            spans.add(item.getSpanSize());
        }
        return spans;
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call yields the next started
     * screen, or null when none is left.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pulls to refresh, as the gesture does. */
    static void pull(DynamicFragment tab) throws Exception {
        // The spinner is turned on first, as the gesture does. After this, a later wait for it to
        // stop passes only when the fragment itself has ended the refresh.
        refresh(tab).setRefreshing(true);
        // The fragment's listener is stored in a private field, so reflection is used to reach it
        // and call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh(tab))).onRefresh();
    }

    /**
     * Reads how many times the backend answered one scene and section code, keyed as
     * "layout/getLayout <scene> <code>".
     */
    private int requests(String scene, String code) {
        return backend.learn.requests.get("layout/getLayout " + scene + " " + code).get();
    }

    @Test
    public void learnTabShowsItsSectionsOpensTheStudyRecordAndReloads() throws Exception {
        // Account 1001 logs in, and tab 2 opens with all its sections loaded.
        DynamicFragment learn = openTab(loginAs("1001", "pass1001"), 2);
        // banner, notices, 7 apps and "more", study header and 3 cards, lecturers, board header and 2 rows
        assertEquals(List.of(21, 2, 17, 17, 17, 17, 17, 17, 17, 17, 22, 23, 23, 23, 22, 24, 5, 8, 8), types(learn));
        // Position 2 is the first app tile, after the banner at 0 and the notices at 1.
        assertEquals("大讲堂", text(row(learn, 2), R.id.tv_function));
        assertEquals("热点课程", text(row(learn, 10), R.id.tv_title));
        assertEquals("客户经营十讲", text(row(learn, 12), R.id.tv_title));
        // The lecturer row holds a nested RecyclerView; here it shows two lecturers.
        assertEquals(2, ((RecyclerView) row(learn, 15).findViewById(R.id.rv_lecrec)).getAdapter().getItemCount());
        assertEquals("学习榜", text(row(learn, 16), R.id.tv_title));

        // The toolbar's right button opens the study record page for the logged-in account.
        learn.getView().findViewById(R.id.tv_tool_bar_right).performClick();
        Intent record = started();
        assertEquals(MainWebActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(HttpUrl.URLHEAD_HTTP + "classRoom/studRecord/1001", record.getStringExtra("url"));
        assertTrue(fetch(record.getStringExtra("url")).contains("<p>王小明</p>"));

        // The banner count is taken before the pull, so only the single extra request counts,
        // however many requests the first load made.
        int banners = requests("3", "BA");
        pull(learn);
        waitUntil(() -> !refresh(learn).isRefreshing());
        assertEquals(banners + 1, requests("3", "BA"));
        // The list has 19 items again, as after the first load: a refresh replaces the list rather
        // than adding to it.
        assertEquals(19, learn.mList.size());
    }

    /** The row at the position bound into a holder of its own, as when the list makes a new one. */
    @SuppressWarnings("unchecked")
    static View freshRow(DynamicFragment tab, int position) {
        // The adapter is used as a raw type, so the unchecked warning is suppressed.
        RecyclerView.Adapter adapter = tab.mRecyclerView.getAdapter();
        // Creating and binding a holder by hand skips recycling. The row is therefore bound into a
        // holder that has never been bound before.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(tab.mRecyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void bannersAndLecturersFillARowBoundIntoANewHolder() {
        MainActivity main = loginAs("1001", "pass1001");
        DynamicFragment learn = openTab(main, 2);
        // Binds the lecturer row in place first, so freshRow then binds the same position a second
        // time into another holder. That second binding must still fill its nested list.
        row(learn, 15);
        assertEquals(2, ((RecyclerView) freshRow(learn, 15).findViewById(R.id.rv_lecrec)).getAdapter().getItemCount());
        // The banner view's first child is a ViewPager2, whose adapter must hold at least one
        // page.
        ViewGroup pager = freshRow(learn, 0).findViewById(R.id.banner_view);
        assertTrue(((ViewPager2) pager.getChildAt(0)).getAdapter().getItemCount() > 0);
        // Tab 3 opens on the same activity, so the learn fragment is still alive while the
        // recruiting tab loads.
        DynamicFragment recruit = openTab(main, 3);
        // The recruiting banner's pager id comes from the libs utils module's R class, not from
        // the app's own.
        ViewPager banner = freshRow(recruit, 0).findViewById(com.libs.utils.R.id.libs_banner_pager);
        assertTrue(banner.getAdapter().getCount() > 0);
    }

    @Test
    public void aPastStreamOpensWithItsNameAndTimeAsTwoValues() {
        // Gson's lenient parsing accepts unquoted names and single-quoted values.
        StreamPast.StreamActivity stream = new Gson().fromJson("{id:'7',name:'A B',startedAt:'2020-05-01 10:00'}",
                StreamPast.StreamActivity.class);
        LearnPastDelegate past = new LearnPastDelegate();
        ViewHolder holder = ViewHolder.createViewHolder(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()), past.getItemViewLayoutId());
        // Binds the stream at position 0 into a holder made by hand, so the click listener is set
        // without any list.
        past.convert(holder, new HomeProductItem(stream, 6, 60), 0);
        holder.itemView.performClick();
        String url = started().getStringExtra("url");
        // The expected suffix shows each value form-encoded (space as '+', colon as %3A) and the
        // name and time sent as separate parameters.
        assertTrue(url, url.endsWith("&sid=7&name=A+B&time=2020-05-01+10%3A00"));
    }

    @Test
    public void roundedCornersOfOtherRadiiAreCachedApart() throws Exception {
        GlideRoundTransform four = new GlideRoundTransform(RuntimeEnvironment.getApplication(), 4);
        GlideRoundTransform eight = new GlideRoundTransform(RuntimeEnvironment.getApplication(), 8);
        assertNotEquals(four, eight);
        // Two transforms with the same radius must be equal, so that equal radii can share cached
        // results.
        assertEquals(four, new GlideRoundTransform(RuntimeEnvironment.getApplication(), 4));
        // Each transform writes its key into its own digest. Different hashes mean that images
        // rounded with radius 4 and radius 8 get different disk cache entries.
        MessageDigest fourKey = MessageDigest.getInstance("SHA-256");
        MessageDigest eightKey = MessageDigest.getInstance("SHA-256");
        four.updateDiskCacheKey(fourKey);
        eight.updateDiskCacheKey(eightKey);
        assertFalse(Arrays.equals(fourKey.digest(), eightKey.digest()));
    }

    @Test
    public void recruitingTabShowsItsHeadersAndEntries() {
        // The recruiting tab is opened for account 1001, whose role leaves out the coaching card.
        DynamicFragment recruit = openTab(loginAs("1001", "pass1001"), 3);
        // banner, "before" header and 3 entries, "mid" header and its card (the coaching card is for role 1)
        assertEquals(List.of(1, 14, 15, 15, 15, 14, 16), types(recruit));
        // Position 1 is the first header, right after the banner.
        assertEquals("增员工具", text(row(recruit, 1), R.id.tv_title));
        // The first header hides its divider, and the later header at position 5 shows it.
        assertEquals(View.GONE, row(recruit, 1).findViewById(R.id.v_divider).getVisibility());
        assertEquals(View.VISIBLE, row(recruit, 5).findViewById(R.id.v_divider).getVisibility());
        assertEquals("新人训练营", text(row(recruit, 6), R.id.tv_title));
        // Position 2 is the first entry under the first header, and tapping it starts
        // TalentActivity.
        row(recruit, 2).performClick();
        assertEquals(TalentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aLecturerWithoutAScoreShowsNoStars() {
        // Clears the detail of the first lecturer in the first LecRec section. This must happen
        // before openTab, which is when the scene is read.
        backend.learn.scenes.getAsJsonObject("3").getAsJsonObject("LecRec").getAsJsonArray("mine").get(0).getAsJsonObject()
                .getAsJsonArray("layouts").get(0).getAsJsonObject().addProperty("detail", "");
        DynamicFragment learn = openTab(loginAs("1001", "pass1001"), 2);
        RecyclerView lecturers = row(learn, 15).findViewById(R.id.rv_lecrec);
        // One more idle lets the nested list lay out its children; otherwise getChildAt(0) would
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张明老师", text(lecturers.getChildAt(0), R.id.tv_name));
        // An empty detail must give a mark of exactly 0, which is why the delta is 0.
        assertEquals(0f, ((com.zalnenia.winner.views.Star) lecturers.getChildAt(0).findViewById(R.id.rb_level)).getMark(), 0f);
    }

    @Test
    public void everyRowIsAShareOfTheSixtyColumns() {
        // With no BA section, the banner fails to load, yet its item still takes the full width of
        // 60.
        backend.learn.scenes.getAsJsonObject("3").remove("BA");
        DynamicFragment learn = openTab(loginAs("1001", "pass1001"), 2);
        // the banner that failed to load, the notices, the board header and rows fill their row
        assertEquals(List.of(60, 60, 15, 15, 15, 15, 15, 15, 15, 15, 60, 30, 30, 30, 60, 60, 60, 60, 60), spans(learn));
        // The recruiting tab opens on the same activity: three entries of 20 share a row, and the
        // card takes 30.
        DynamicFragment recruit = openTab((MainActivity) learn.getActivity(), 3);
        assertEquals(List.of(60, 60, 20, 20, 20, 60, 30), spans(recruit));
    }

    @Test
    public void aLayoutAnswerOtherThan200StopsTheSpinner() throws Exception {
        DynamicFragment recruit = openTab(loginAs("1001", "pass1001"), 3);
        // The route is replaced only after openTab, so the first load succeeds and only the
        // refresh gets code "500", a string here.
        backend.route("layout/sceneLayouts", request -> "{\"code\":\"500\",\"msg\":\"服务繁忙\",\"data\":[]}");
        pull(recruit);
        // The toast shows the server's msg, and the spinner must be off once the toast has shown.
        waitUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh(recruit).isRefreshing());
    }

    @Test
    public void moreUnfoldsTheAppsAndFoldClosesThem() throws Exception {
        DynamicFragment learn = openTab(loginAs("1001", "pass1001"), 2);
        // Positions 2 to 8 hold seven apps, and position 9 holds the "more" tile that stands for
        // the rest.
        assertEquals("更多", text(row(learn, 9), R.id.tv_function));
        row(learn, 9).performClick();
        // Unfolding adds two items, 19 to 21: the hidden app at 9, the one at 10, and a fold tile
        // at 11 in place of "more"; the study header moves to 12.
        assertEquals(21, learn.mList.size());
        assertEquals("直播", text(row(learn, 10), R.id.tv_function));
        assertEquals("收起", text(row(learn, 11), R.id.tv_function));
        assertEquals("热点课程", text(row(learn, 12), R.id.tv_title));
        row(learn, 11).performClick();
        // Folding brings the list back to 19 items with "more" at 9 again.
        assertEquals(19, learn.mList.size());
        assertEquals("更多", text(row(learn, 9), R.id.tv_function));

        // eight apps fit without folding
        backend.learn.scenes.getAsJsonObject("3").getAsJsonObject("AL").getAsJsonArray("layouts").remove(8);
        // The edited scene takes effect only through a refresh. With eight apps, positions 2 to 9
        // are all apps, and position 10 is the study header (type 22).
        pull(learn);
        waitUntil(() -> !refresh(learn).isRefreshing());
        assertEquals("在线学习", text(row(learn, 9), R.id.tv_function));
        assertEquals(22, learn.mList.get(10).getItemType());
    }
}
