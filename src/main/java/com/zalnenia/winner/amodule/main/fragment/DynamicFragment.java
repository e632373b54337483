/*
 * Builds a scrolling page from server-defined layout blocks for the scene passed in the arguments.
 * layoutGet fetches the layout names for the scene, and getLayout asks LayoutAdapter for each
 * block. LayoutAdapter reports back through notifyListChange, which rebuilds mList from all blocks
 * in layoutArr order and refreshes the multi-type RecyclerView. Pull to refresh clears Glide's
 * caches and repeats the fetch without cache. initView must run before initData, because initData
 * uses the refresh view.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.adapter.LayoutAdapter;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.itemdelegate.AddPerBeforeDelegate;
import com.zalnenia.winner.views.itemdelegate.AddPerHeaderDelegate;
import com.zalnenia.winner.views.itemdelegate.AddPerMidDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeAdDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeAppDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeBannerDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeBannerDelegateV2;
import com.zalnenia.winner.views.itemdelegate.HomeDividerDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeFunctionDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeHeaderDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeNoticeDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeProductDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeRankDelegate;
import com.zalnenia.winner.views.itemdelegate.StudyContentDelegate;
import com.zalnenia.winner.views.itemdelegate.StudyHeaderDelegate;
import com.zalnenia.winner.views.itemdelegate.learn.LearnLecRecDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.libs.base.BaseFrag;
import com.libs.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class DynamicFragment extends BaseFrag {
    TextView tvTitle;
    View toolBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView mRecyclerView;
    MultiItemTypeAdapter<IMultiItem> mAdapter;
    /**
     * Default scene; onViewCreated replaces it with the "scene" argument before the title and the
     * request use it.
     */
    String scene = "1";
    List<IMultiItem> mList = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    /**
     * Layout names from the last successful response, in display order; empty until then.
     */
    String[] layoutArr = new String[]{};
    /**
     * Static, so it counts pull-to-refresh gestures across all instances.
     */
    public static int refreshCount;

    @Override
    protected int setLayoutId() {
        return R.layout.common_fragment;
    }

    @Override
    public void initData() {
        // LayoutAdapter fetches block data for this scene; subclasses pick the banner variant
        // through getBannerVer.
        layoutAdapter = new LayoutAdapter(scene);
        layoutAdapter.setBannerVer(getBannerVer());
        layoutAdapter.setDataListener(this::notifyListChange);
        // Shows the spinner first so notifyListChange batches the first load's callbacks instead
        // of redrawing on each one.
        swipeRefreshLayout.setRefreshing(true);
        // The first load may show cached layout data right away.
        initList(true);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            scene = bundle.getString("scene");
        }
        // Looked up before super.onViewCreated so toolBar is already set whenever initImmersionBar
        // runs.
        toolBar = rootView.findViewById(R.id.tool_bar);
        super.onViewCreated(rootView, savedInstanceState);
        initView(rootView);
    }

    /**
     * Layout requests still outstanding in the current load; getLayout sets it and
     * notifyListChange counts it down.
     */
    int reqCount = 0;

    protected void initView(View rootView) {
        tvTitle = mRootView.findViewById(R.id.tv_title);
        tvTitle.setText(getTitleByScene(scene));
        swipeRefreshLayout = mRootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshCount++;
            // Glide's memory cache must be cleared on the main thread and its disk cache on a
            // background thread.
            getActivity().runOnUiThread(() -> Glide.get(getActivity()).clearMemory());
            new Thread(() -> Glide.get(getActivity()).clearDiskCache()).start();
            initList(false);
        });

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        //解决Item notify 闪烁问题
        mRecyclerView.setItemAnimator(null);
        mAdapter = new MultiItemTypeAdapter<>(getActivity(), mList);

        // 60 columns let items span full (60), half (30), third (20) or quarter (15) width through
        // getSpanSize.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 60);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mAdapter.addItemViewDelegate(new HomeFunctionDelegate());
        mAdapter.addItemViewDelegate(new HomeNoticeDelegate());
        mAdapter.addItemViewDelegate(new HomeBannerDelegate().setRlMsgShow(false));
        mAdapter.addItemViewDelegate(new HomeBannerDelegateV2());
        mAdapter.addItemViewDelegate(new HomeHeaderDelegate());
        mAdapter.addItemViewDelegate(new HomeProductDelegate());
        mAdapter.addItemViewDelegate(new HomeAdDelegate());
        mAdapter.addItemViewDelegate(new HomeRankDelegate());
        mAdapter.addItemViewDelegate(new HomeDividerDelegate());
        mAdapter.addItemViewDelegate(new AddPerHeaderDelegate());
        mAdapter.addItemViewDelegate(new AddPerBeforeDelegate());
        mAdapter.addItemViewDelegate(new AddPerMidDelegate());
        mAdapter.addItemViewDelegate(new StudyHeaderDelegate());
        mAdapter.addItemViewDelegate(new StudyContentDelegate());
        mAdapter.addItemViewDelegate(new HomeAppDelegate(this));
        mAdapter.addItemViewDelegate(new LearnLecRecDelegate(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only scenes "5" and "3" get a toolbar title; any other scene shows an empty one.
     */
    private String getTitleByScene(String scene) {
        switch (scene) {
            case "5":
                return "增员";
            case "3":
                return "学习";
        }
        return "";
    }

    private void initList(boolean loadCache) {
        layoutGet(loadCache);
    }

    /**
     * 获取布局数据
     */
    private void getLayout(boolean loadCache) {
        // Set before any request starts so early callbacks cannot bring it to zero too soon.
        reqCount = layoutArr.length;
        for (String layout : layoutArr) {
            layoutAdapter.getLayoutData(layout, loadCache);
        }
    }

    private void layoutGet(boolean loadCache) {
        // role and channel come from stored preferences and default to "-1" when absent.
        HttpUtil.postCache(String.format("%s?role=%s&channel=%s&scene=%s",
                HttpUrl.URL_LAYOUT_INFO, SPUtil.getInstence().getString("role", "-1")
                , SPUtil.getInstence().getString("user_branchtype", "-1"), scene),
                new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        // With loadCache, a cached response is parsed at once and returning true
                        // tells xUtils to use it; otherwise the cache is ignored and only the
                        // network result is handled.
                        if (loadCache && result != null) {
                            onSuccess(result);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (loadCache && result == null) return;
                        try {
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("code");
                            String msg = object.getString("msg");
                            if (TextUtils.equals("200", code)) {
                                // Expects data to be an array whose first object holds "layouts",
                                // an array of layout name strings; any other shape throws
                                // JSONException, which only stops the spinner.
                                JSONObject data = object.getJSONArray("data").getJSONObject(0);
                                JSONArray jsonArray = data.getJSONArray("layouts");
                                layoutArr = null;
                                layoutArr = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    layoutArr[i] = (String) jsonArray.get(i);
                                }
                                // An empty layout list leaves the current items in place and only
                                // stops the spinner.
                                if (layoutArr.length > 0) {
                                    getLayout(loadCache);
                                } else {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } else {
                                // Non-200 codes show the server message and keep the old list.
                                ToastUtil.toastLong(msg);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Light status bar text on the primary color, with the toolbar pushed below the status
        // bar.
        mImmersionBar
                .statusBarDarkFont(false)
                .titleBarMarginTop(toolBar)
                .statusBarColor(R.color.colorPrimary)
                .init();
    }

    /**
     * Synchronized because each layout callback decrements reqCount. While the spinner shows, only
     * the last callback rebuilds: with three layouts reqCount goes from 3 to 2 and returns, then
     * to 1 and returns, and at 0 it rebuilds. Once the spinner is off, every later callback
     * rebuilds the whole list.
     */
    private synchronized void notifyListChange() {
        //防止请求返回太多次导致回调频繁，当所有请求完成后才显示
        reqCount--;
        if (reqCount > 0 && swipeRefreshLayout.isRefreshing()) return;
        // Cleared in place because mAdapter holds this same list object.
        mList.removeAll(mList);
        mList.addAll(layoutAdapter.getDataList(layoutArr));
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Swaps the "AL" items for the "ALL_AL" items at the position of the first "AL" item, which
     * must currently be in mList.
     */
    public void expandAL() {
        List<IMultiItem> imList = layoutAdapter.getList("AL");
        int index = mList.indexOf(imList.get(0));
        mList.removeAll(imList);
        mList.addAll(index, layoutAdapter.getList("ALL_AL"));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reverse of expandAL: puts the "AL" items back where the first "ALL_AL" item was.
     */
    public void unExpandAL() {
        List<IMultiItem> imList = layoutAdapter.getList("ALL_AL");
        int index = mList.indexOf(imList.get(0));
        mList.removeAll(imList);
        mList.addAll(index, layoutAdapter.getList("AL"));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Banner version passed to LayoutAdapter; subclasses override it.
     */
    public int getBannerVer() {
        return 1;
    }
}
