/*
 * Drives the mine tab (index 4) for accounts 1001 and 1002: the grid built from the layout answer,
 * the settings button, the interview dot on the entry and on the bottom tab, a refresh that fails,
 * and changing the head photo through the camera or the album followed by a crop and an upload.
 * openMine logs in and stores the MainActivity in main, which tabDot, pickFromSheet and cropWith
 * then use, so openMine must run before any of them. A second openMine in the same test replaces
 * main with the new login.
 */
package com.zalnenia.winner.amodule.main.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.SettingsNewActivity;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.bean.ConfigMineLayoutsBean;
import com.libs.utils.GsonUtil;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J20: the mine tab of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTestSupport {

    /**
     * Set by each openMine call and read by the helpers that check started activities, dialogs and
     * the bottom tab.
     */
    private MainActivity main;

    private MineFragmentForNew openMine(String account) {
        main = loginAs(account, "pass" + account);
        ((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(4).performClick();
        // Runs the tab's fragment transaction, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is the class's canonical name followed by the tab index 4.
        MineFragmentForNew mine = (MineFragmentForNew) main.getSupportFragmentManager()
                .findFragmentByTag(MineFragmentForNew.class.getCanonicalName() + 4);
        // A list of one item is treated as not yet loaded; more than one means the layout answer
        // has arrived.
        waitUntil(() -> mine.mList.size() > 1);
        return mine;
    }

    /**
     * Works like the learn tab's row helper, but on the mine tab's own list id. The 50 ms idle
     * lets the layout run so the holder exists.
     */
    private static View row(MineFragmentForNew mine, int position) {
        RecyclerView list = mine.getView().findViewById(R.id.mine_new_recycle);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The dot counts as shown only when it is VISIBLE, so both INVISIBLE and GONE read as no dot.
     */
    private static boolean dot(View row) {
        return row.findViewById(R.id.item_mine_view_point).getVisibility() == View.VISIBLE;
    }

    /**
     * The bottom tab keeps its dot state in a private field, so reflection reads it from tab 4 of
     * main.
     */
    private boolean tabDot() throws Exception {
        Field shown = AlphaTabView.class.getDeclaredField("mShowPoint");
        shown.setAccessible(true);
        return shown.getBoolean(((AlphaTabsIndicator) main.findViewById(R.id.main_bottom)).getTabView(4));
    }

    @Test
    public void mineTabShowsTheGridByTypeAndOpensSettings() throws Exception {
        // Account 1001 gets the grid without the team entry, which 1002 has.
        MineFragmentForNew mine = openMine("1001");
        // head, title and five entries padded to the row's end, title and four entries
        List<Integer> types = new ArrayList<>();
        List<Integer> spans = new ArrayList<>();
        for (IMultiItem item : mine.mList) {
            types.add(item.getItemType());
            spans.add(item.getSpanSize());
        }
        assertEquals(List.of(13, 10, 11, 11, 11, 11, 11, 12, 10, 11, 11, 11, 11), types);
        // The grid has four columns. The head and titles span 4. Of the first group's five
        // entries, four fill one row; the fifth takes 1, and the padding item's 3 fills that row
        // to 4, so the next title starts on a new row.
        assertEquals(List.of(4, 4, 1, 1, 1, 1, 1, 3, 4, 1, 1, 1, 1), spans);
        assertEquals("王小明", text(row(mine, 0), R.id.mine_new_head_tv_name));
        assertEquals("我的工具", text(row(mine, 1), R.id.mine_new_tv_show));
        assertEquals("我的积分", text(row(mine, 3), R.id.item_mine_name));
        assertEquals("使用帮助", text(row(mine, 10), R.id.item_mine_name));

        // The toolbar's right button must start SettingsNewActivity.
        mine.getView().findViewById(R.id.toolbar_btn_right).performClick();
        assertEquals(SettingsNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The layouts as read from the server can be kept whole, in a bundle say.
        ConfigMineLayoutsBean layouts = GsonUtil.GsonToBean("{\"mine\":[{\"type_name\":\"我的工具\",\"layouts\":[{\"name\":\"我的积分\"}]}]}",
                ConfigMineLayoutsBean.class);
        // writeObject throws NotSerializableException if the bean or a type inside it is not
        // Serializable, so the test passes only if no exception is thrown.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(layouts);
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void theGridScrollsWhileARefreshIsPendingAndKeepsTheHeadWhenItFails() throws Exception {
        MineFragmentForNew mine = openMine("1001");
        // The head row is bound before the refresh, so its name is already on screen when the
        // refresh fails.
        row(mine, 0);
        // Every later getLayout request gets code 500, a number here, with a msg.
        backend.route("layout/getLayout", request -> "{\"code\":500,\"msg\":\"服务繁忙\"}");
        SwipeRefreshLayout refresh = mine.getView().findViewById(R.id.mine_new_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ((RecyclerView) mine.getView().findViewById(R.id.mine_new_recycle)).scrollBy(0, 300);
        waitUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the head row still shows the name it had.
        assertEquals("王小明", text(row(mine, 0), R.id.mine_new_head_tv_name));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void interviewDotMarksTheInterviewEntryUntilItIsOpened() throws Exception {
        MineFragmentForNew mine = openMine("1001");
        // Account 1001 has interviews waiting, so tab 4 shows the dot.
        assertTrue(tabDot());
        // Position 2, the first entry, is the interview entry and carries the dot; position 3 does
        // not.
        assertTrue(dot(row(mine, 2)));
        assertFalse(dot(row(mine, 3)));
        // a cell that showed the dot, bound again to an entry without one, shows none
        RecyclerView.Adapter grid = ((RecyclerView) mine.getView().findViewById(R.id.mine_new_recycle)).getAdapter();
        // Creates and binds a cell by hand. Binding position 2 and then 3 into the same holder
        // checks that binding clears a dot left over from an earlier entry.
        RecyclerView.ViewHolder cell = grid.createViewHolder(mine.getView().findViewById(R.id.mine_new_recycle), grid.getItemViewType(2));
        grid.bindViewHolder(cell, 2);
        grid.bindViewHolder(cell, 3);
        assertFalse(dot(cell.itemView));
        // Opening the interview entry clears both its dot and the tab's dot, and starts the
        // interview page.
        row(mine, 2).performClick();
        assertFalse(dot(row(mine, 2)));
        assertFalse(tabDot());
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HttpUrl.URLHEAD_HTTP + "page?title=面谈记录&agentCode=1001", web.getStringExtra("url"));

        // no interviews waiting: no dot (and the manager's grid has the team entry)
        mine = openMine("1002");
        // For manager 1002, position 7 is the team entry, where 1001 has the padding item.
        // Position 2 has no dot because no interviews are waiting.
        assertEquals("团队管理", text(row(mine, 7), R.id.item_mine_name));
        assertFalse(dot(row(mine, 2)));
        assertFalse(tabDot());
    }

    /** Taps the head photo and picks the row of the action sheet; returns what the app started. */
    private Intent pickFromSheet(MineFragmentForNew mine, String choice) {
        // Tapping the head photo shows the action sheet dialog.
        row(mine, 0).findViewById(R.id.mine_new_head_iv_photo).performClick();
        // Searches the newest dialog's whole view tree for the row with the given text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the screen started by the chosen row, taken off main's queue.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the view inside this one that shows the text (an action sheet's row, say). */
    public static boolean click(View view, String text) {
        // contentEquals compares with any CharSequence, so text set as a span still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // Depth-first search. A matching TextView whose click has no listener returns false, and
        // the search then goes on to the following children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Answers the crop the app asked for with a picture, as the system cropper does. */
    private void cropWith(int color) {
        // The crop request must be the next screen started after the camera or album result.
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for a width of 250, so a 250 by 250 bitmap is returned.
        assertEquals(250, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(color);
        // The bitmap goes back in the "data" extra, with RESULT_OK, as the crop's result to main.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** A device's media store, which takes a capture row without a mime type as a JPEG image. */
    public static class DeviceMediaStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        /**
         * Every URI reports image/jpeg, whatever was inserted.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * An insert returns the given URI with id 1 appended, so the app gets an output location
         * for the capture.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void newHeadFromCameraOrAlbumIsSavedUploadedAndServedBack() throws Exception {
        // External storage must read as mounted before the photo flow is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under the MediaStore authority sends the app's media inserts and type
        // queries to DeviceMediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
        MineFragmentForNew mine = openMine("1001");
        Intent camera = pickFromSheet(mine, "拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, so the crop has to start from the location the app
        // chose before the capture.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        cropWith(Color.RED);
        // Waits for both the upload reaching the backend and the success toast.
        waitUntil(() -> backend.learn.avatars.containsKey("1001") && "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // headImg in the preferences is Base64 text. Decoded, it must equal the bytes the backend
        // stored.
        byte[] saved = Base64.decode(SPUtil.getInstence().getString("headImg", ""), Base64.DEFAULT);
        assertArrayEquals(saved, backend.learn.avatars.get("1001"));
        // avatar_v goes up by one with each upload: 1 after the camera photo and 2 after the album
        // photo.
        assertEquals(1, SPUtil.getInstence().getInt("avatar_v", 0));
        // The avatar URL with avatar=1 must serve back the same bytes.
        try (InputStream served = new URL(HttpUrl.AVATAR_HEAD + "1001?avatar=1").openStream()) {
            assertArrayEquals(saved, served.readAllBytes());
        }

        // Two seconds of idle let delayed main-looper work finish before the head photo is tapped
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent album = pickFromSheet(mine, "从相册中选择");
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album result points to a media content URI, which then goes to the crop.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        cropWith(Color.BLUE);
        // Version 2 marks the second upload as done, and the stored bytes must match the backend's
        // again.
        waitUntil(() -> SPUtil.getInstence().getInt("avatar_v", 0) == 2);
        assertArrayEquals(Base64.decode(SPUtil.getInstence().getString("headImg", ""), Base64.DEFAULT), backend.learn.avatars.get("1001"));
    }
}
