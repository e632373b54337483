/*
 * Builds the study page as a three-column grid fed by two network requests that share one item
 * list. initData puts a placeholder item at index 0, then starts the past-stream request and the
 * popular-video request. Each success callback inserts or appends HomeProductItem entries into
 * mList and calls notifyDataSetChanged on mAdapter, so both callbacks need initView to have
 * created the adapter first. The grid asks each item for its own span size, so the list's contents
 * decide the row layout.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.learn.LearnResponse;
import com.zalnenia.winner.bean.learn.StreamPast;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.itemdelegate.learn.LearnHeaderDelegate;
import com.zalnenia.winner.views.itemdelegate.learn.LearnListDelegate;
import com.zalnenia.winner.views.itemdelegate.learn.LearnPastDelegate;
import com.zalnenia.winner.views.itemdelegate.learn.LearnTitleDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.libs.base.BaseFrag;
import com.libs.http.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 学习
 */

public class LearnFragmentV2 extends BaseFrag {

    SwipeRefreshLayout refresh;
    RecyclerView mRecyclerView;
    /**
     * Shared by the adapter, the span lookup and both request callbacks. Index 0 is reserved for
     * the featured past-stream card.
     */
    List<IMultiItem> mList = new ArrayList<>();
    MultiItemTypeAdapter<IMultiItem> mAdapter;
    View toolBar;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_study;
    }

    @Override
    public void initData() {


        // Placeholder with no data yet. initPast later casts mList.get(0) and fills it, so this
        // item must stay at index 0.
        mList.add(new HomeProductItem(null, 1, 3));

        initList();

    }

    private void initList() {
        initPast();
        initLearn();
    }


    /**
     * 获取大家都在看的列表
     */
    private void initLearn() {

        // The agent code is the stored "user_account" value, or an empty string if none is stored.
        // It is appended to the query without URL encoding.
        HttpUtil.post(HttpUrl.URL_STUDY_LEARN + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""), new Callback.CommonCallback<LearnResponse>() {
            @Override
            public void onSuccess(LearnResponse response) {
                List<LearnResponse.ClassType> classTypeLists = response.getClassTypeLists();
                List<LearnResponse.Video> videoList = new ArrayList<>();
                // Flattens the videos of every class type into one list, so the sort ranks them
                // all together.
                for (LearnResponse.ClassType classType : classTypeLists) {
                    for (LearnResponse.Video video : classType.videoList) {
                        videoList.add(video);
                    }
                }

                // 按播放次数从高到低排序
                Collections.sort(videoList, (video1, video2) -> Integer.compare(video2.playNumber, video1.playNumber));

                // The section header is added only when at least one video exists. It is appended
                // after whatever mList already holds when this response arrives.
                if (videoList.size() > 0) {
                    HomeHeaderItem typeItem = new HomeHeaderItem();
                    typeItem.setTitle("\u5927\u5bb6\u90fd\u5728\u770b");
                    typeItem.setIconRes(R.drawable.icon_learn_all_like);
                    mList.add(new HomeProductItem(typeItem, 5, 3));
                }

                // Each video becomes one grid item, in descending play-count order.
                for (LearnResponse.Video video : videoList) {
                    mList.add(new HomeProductItem(video, 8, 3));
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initPast() {
        // The size=4 parameter is sent with the request; the code below handles however many
        // activities come back.
        HttpUtil.post(HttpUrl.URL_STUDY_PAST + "?agentCode=" + SPUtil.getInstence().getString("user_account", "")+"&size=4", new Callback.CommonCallback<StreamPast>() {
            @Override
            public void onSuccess(StreamPast streamPast) {

                ArrayList<StreamPast.StreamActivity> streamActivities = streamPast.getBackActivitys();
                if (streamActivities.size() > 0) {
                    HomeHeaderItem typeItem = new HomeHeaderItem();
                    typeItem.setTitle("\u5f80\u671f\u56de\u987e");
                    typeItem.setIconRes(R.drawable.icon_learn_stram_past);
                    // The header goes in at index 1, directly after the featured placeholder at
                    // index 0.
                    mList.add(1, new HomeProductItem(typeItem, 5, 3));
                }
                // With no activities there is no header and the placeholder at index 0 keeps its
                // empty data.
                if (streamActivities.isEmpty()) {
                    return;
                }

                // The first activity becomes the featured card by replacing the data of the
                // placeholder item.
                HomeProductItem wonderfulStream=(HomeProductItem) mList.get(0);
                StreamPast.StreamActivity first=streamActivities.get(0);
                HomeHeaderItem item= new HomeHeaderItem();
                item.setIconUrl(first.getImgCover());
                item.setTitle(first.getName());
                String url = null;
                try {
                    // The name and the start time are encoded as two values. If encoding throws,
                    // url stays null and the link is set to null.
                    url = HttpUrl.URLHEAD_HTTP+"login-szb.jsp?&agentCode="+ SPUtil.getInstence().getString("user_account", "")+"&sid="+first.getId()+"&name="+ URLEncoder.encode(first.getName(), "utf-8")+"&time="+URLEncoder.encode(first.getStartedAt(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The link points to login-szb.jsp under URLHEAD_HTTP. It carries the agent code
                // and the activity id, plus the encoded name and start time.
                item.setLink(url);
                wonderfulStream.setData(item);

                //初始化2、3、4条往期回顾的直播/视频
                streamActivities.remove(0);
                // Example: with four activities, removing the first leaves three. The
                // pre-increment places them at 2, 3 and 4, directly after the header at index 1.
                int offset=1;
                for (StreamPast.StreamActivity streamActivity:streamActivities){
                    mList.add(++offset,new HomeProductItem(streamActivity, 6, 1));
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initImmersionBar reads toolBar for its top margin, so it is looked up before
        // super.onViewCreated runs.
        toolBar = view.findViewById(R.id.tool_bar);

        view.findViewById(R.id.tv_tool_bar_right).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the study-record web page, with the account appended directly to the URL.
                ActyUtils.toWeb(HttpUrl.STUDY_RECORD+ SPUtil.getInstence().getString("user_account", ""));

            }
        });

        super.onViewCreated(view, savedInstanceState);
        initView();

    }

    private void initView() {
        refresh = mRootView.findViewById(R.id.refresh);
        // Pull-to-refresh is turned off, so the layout only acts as a container for the list.
        refresh.setEnabled(false);

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mAdapter = new MultiItemTypeAdapter<>(getActivity(), mList);
        // The grid has three columns. The span lookup returns each item's getSpanSize(), so an
        // item spanning 3 fills a row and an item spanning 1 takes one column.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        // The trailing numbers mark the order in which the four delegates are registered with the
        // adapter.
        mAdapter.addItemViewDelegate(new LearnHeaderDelegate());//0
        mAdapter.addItemViewDelegate(new LearnTitleDelegate());//1
        mAdapter.addItemViewDelegate(new LearnPastDelegate());//2
        mAdapter.addItemViewDelegate(new LearnListDelegate());//3

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Sets light status-bar text on the primary colour and pushes the toolbar below the status
        // bar.
        mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.colorPrimary).init();
    }
}
