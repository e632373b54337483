/*
 * Builds the home screen as one four-column grid whose rows come from several server requests, one
 * per section: banner, function, product, ad and rank sections share the same layout URL, notices
 * come from their own endpoint, and the sign-in row is added locally. Each request fills its own
 * section list. When it finishes, notifyListChange concatenates all section lists in a fixed order
 * into mList, the adapter's backing list. reqCount counts requests still in flight so that a
 * pull-to-refresh redraws only once. The sign-in row opens a dialog after checks for a blocked-app
 * flag and runtime permissions, and an EventBus event reloads every section.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.Banner;
import com.zalnenia.winner.bean.home.Boards;
import com.zalnenia.winner.bean.home.Function;
import com.zalnenia.winner.bean.home.Functions;
import com.zalnenia.winner.bean.home.HomeBannerItem;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.HomeNoticeItem;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.HomeSignItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.LayoutsBean;
import com.zalnenia.winner.bean.home.NoticeWrapper;
import com.zalnenia.winner.bean.home.Products;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.SignDialog;
import com.zalnenia.winner.views.itemdelegate.HomeAdDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeBannerDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeDividerDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeFunctionDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeHeaderDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeNoticeDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeProductDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeRankDelegate;
import com.zalnenia.winner.views.itemdelegate.HomeSignDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.AppUtil;
import com.libs.utils.ArrayUtils;
import com.libs.utils.GsonUtil;
import com.libs.views.ZCommDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * 主页
 */
public class HomeFragment extends BaseFrag {

    RecyclerView mRecyclerView;
    MultiItemTypeAdapter<IMultiItem> mAdapter;

    /**
     * Backing list handed to the adapter and read by the span lookup; it is rebuilt, never
     * replaced, so the adapter keeps the same reference.
     */
    List<IMultiItem> mList = new ArrayList<>();
    /**
     * One list per section, each cleared and refilled only by its own request callback, so a
     * failed request leaves that section's previous rows in place.
     */
    List<IMultiItem> bannerItem = new ArrayList<>();
    List<IMultiItem> functionItem = new ArrayList<>();
    List<IMultiItem> noticeItem = new ArrayList<>();
    List<IMultiItem> signItem = new ArrayList<>();
    List<IMultiItem> productItem = new ArrayList<>();
    List<IMultiItem> adItem = new ArrayList<>();
    List<IMultiItem> rankItem = new ArrayList<>();

    /**
     * Kept as a field because initData and getMsgState call it directly to toggle the message
     * indicator; it is created in initView, so initData relies on initView having run first.
     */
    HomeBannerDelegate homeBannerDelegate;
    private String branchType;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String agentCode;


    private NoDoubleClickListener signClick;
    private RxPermissions rxPermissions;
    private String clientParams;
    /**
     * Static, so the last value set here can be read without a fragment instance; it stays true
     * until initData finds a non-empty Constants.layoutArr without "NE".
     */
    public static boolean msgItem = true;

    @Override
    public void initData() {
        agentCode = SPUtil.getInstence().getString("user_account", "");
        branchType = SPUtil.getInstence().getString("user_branchtype", "");
        // Query suffix used in the product header link; a tablet gives
        // "platformType=01&clientType=03", otherwise clientType is "01".
        clientParams = "platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01");
        orgCode = SPUtil.getInstence().getString("org_code", "");
        role = SPUtil.getInstence().getString("role", "");
        // All section requests depend on Constants.layoutArr; when it is null or empty, nothing is
        // loaded and only the btn_test view is shown.
        if (Constants.layoutArr != null && Constants.layoutArr.length != 0) {
            msgItem = ArrayUtils.contains(Constants.layoutArr, "NE");
            homeBannerDelegate.setRlMsgShow(msgItem);
            initList();
        } else {
            mRootView.findViewById(R.id.btn_test).setVisibility(View.VISIBLE);
        }

    }

    /** 未完成的模块请求数量,归零后刷新列表 */
    int reqCount = 0;
    private String orgCode;
    private String role;

    /**
     * Loaded only when "AP" is in Constants.layoutArr; each returned Function becomes one
     * HomeProductItem row.
     */
    private void getFunction(final boolean cache) {
        if (!ArrayUtils.contains(Constants.layoutArr, "AP")) {
            return;
        }
        reqCount++;
        String url = String.format("%s?layout=%s&role=%s&channel=%s&scene=1&code=%s", HttpUrl.URL_FUNCTION_LIST, "AP", role, branchType, agentCode);
        HttpUtil.postCache(url, new Callback.CacheCallback<ResponseBean<Functions>>() {
            // The cached result is applied only when cache is true, and the same flag is returned
            // to tell the HTTP layer whether the cached response is accepted.
            @Override
            public boolean onCache(ResponseBean<Functions> result) {
                if (cache) {
                    onSuccess(result);
                }
                return cache;
            }

            @Override
            public void onSuccess(ResponseBean<Functions> result) {
                // A missing data object or function list throws here, before any row is added, so
                // the section ends up empty while onFinished still runs.
                functionItem.clear();
                for (Function function : result.getData().getFunctions()) {
                    functionItem.add(new HomeProductItem(function, 3, 1));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    /**
     * Unlike the other sections, the banner is requested without checking Constants.layoutArr, so
     * the banner section always takes part in reqCount.
     */
    private void getBanner(final boolean cache) {
        reqCount++;
        String url = String.format("%s?layout=%s&role=%s&channel=%s&scene=1&code=%s", HttpUrl.URL_FUNCTION_LIST, "BA", role, branchType, agentCode);
        HttpUtil.postCache(url, new Callback.CacheCallback<ResponseBean<LayoutsBean>>() {
            @Override
            public boolean onCache(ResponseBean<LayoutsBean> result) {
                // The cached banner is always applied, whatever cache is; only the returned flag
                // depends on it.
                onSuccess(result);
                return cache;
            }

            @Override
            public void onSuccess(ResponseBean<LayoutsBean> result) {
                bannerItem.clear();
                List<LayoutsBean.Layout> layouts = result.getData().getLayouts();
                List<Banner> list = new ArrayList<>();
                for (LayoutsBean.Layout layout : layouts) {
                    Banner bean = new Banner(layout.getImage_url(), layout.getFunction_url());
                    list.add(bean);
                }
                // An empty layout list and a request error both leave a single HomeBannerItem with
                // no banner list, so the banner row still occupies the top of the grid.
                if (list.size() == 0) {
                    bannerItem.add(new HomeBannerItem());
                    return;
                }
                HomeBannerItem homeBannerItem = new HomeBannerItem();
                homeBannerItem.setBannerList(list);
                bannerItem.add(homeBannerItem);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                bannerItem.clear();
                bannerItem.add(new HomeBannerItem());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    /**
     * Every request's onFinished and getSign call this. While a pull-to-refresh is showing, it
     * rebuilds only when reqCount has reached 0. Otherwise it rebuilds on each call, so the
     * sections appear progressively.
     */
    private synchronized void notifyListChange() {
        // Example: if "AP", "PR" and "NO" are present, a refresh starts 4 requests (banner,
        // function, product, notice), and only the fourth onFinished, taking reqCount from 1 to 0,
        // rebuilds the list and stops the spinner.
        if (reqCount > 0 && swipeRefreshLayout.isRefreshing()) {

            return;
        }
        // Empties mList in place; the concatenation order below fixes the on-screen order: banner,
        // notice, function, sign, product, ad, rank.
        mList.removeAll(mList);
        mList.addAll(bannerItem);
        mList.addAll(noticeItem);
        mList.addAll(functionItem);
        mList.addAll(signItem);
        mList.addAll(productItem);
        mList.addAll(adItem);
        mList.addAll(rankItem);
        mAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initList() {
        initList(false);
    }

    /**
     * Starts every section load without waiting; results arrive in any order because each section
     * writes only to its own list.
     */
    private void initList(boolean cache) {
        getBanner(cache);
        getFunction(cache);
        getProduct(cache);
        getAd(cache);
        getRank(cache);
        getNotice();
        getSign();
        getMsgState();
    }

    /**
     * Loaded only when "LI" is in Constants.layoutArr. The section is a header built from the
     * response's title and "more" fields, followed by one row per board.
     */
    private void getRank(boolean cache) {
        if (!ArrayUtils.contains(Constants.layoutArr, "LI")) {
            return;
        }
        reqCount++;
        String url = String.format("%s?layout=%s&role=%s&channel=%s&scene=1&code=%s", HttpUrl.URL_FUNCTION_LIST, "LI", role, branchType, agentCode);
        HttpUtil.postCache(url, new Callback.CacheCallback<ResponseBean<Boards>>() {
            @Override
            public boolean onCache(ResponseBean<Boards> result) {
                onSuccess(result);
                return cache;
            }

            @Override
            public void onSuccess(ResponseBean<Boards> result) {
                // An empty or missing board list returns before clearing, so the previously shown
                // rank rows are kept.
                if (result == null || result.getData() == null || result.getData().getBoards() == null || result.getData().getBoards().size() == 0) {
                    return;
                }
                List<Boards.Board> itemList = result.getData().getBoards();
                if (itemList == null) {
                    return;
                }
                // The list was just cleared, so the header is always the first rank row, and the
                // boards follow in response order.
                rankItem.clear();
                if (rankItem.size() == 0) {
                    String title = result.getData().getTitleName();
                    rankItem.add(new HomeHeaderItem(title, result.getData().getMoreName(), result.getData().getMoreLink(), R.drawable.icon_rank_header));
                }
                for (Boards.Board board : itemList) {
                    rankItem.add(new HomeProductItem(board, 8, 4));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    /**
     * Loaded only when "CH" is in Constants.layoutArr; each layout entry becomes one
     * HomeProductItem row.
     */
    private void getAd(boolean cache) {
        if (!ArrayUtils.contains(Constants.layoutArr, "CH")) {
            return;
        }
        reqCount++;
        String url = String.format("%s?layout=%s&role=%s&channel=%s&scene=1&code=%s", HttpUrl.URL_FUNCTION_LIST, "CH", role, branchType, agentCode);
        HttpUtil.postCache(url, new Callback.CacheCallback<ResponseBean<LayoutsBean>>() {
            @Override
            public boolean onCache(ResponseBean<LayoutsBean> result) {
                // A null cache entry is rejected so the request goes to the network; a non-null
                // one is applied and accepted only when cache is true.
                if (result == null) {
                    return false;
                }
                onSuccess(result);
                return cache;
            }

            @Override
            public void onSuccess(ResponseBean<LayoutsBean> result) {
                adItem.clear();
                for (LayoutsBean.Layout layout : result.getData().getLayouts()) {
                    adItem.add(new HomeProductItem(layout, 7, 4));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    /**
     * Loaded only when "PR" is in Constants.layoutArr; the section is a fixed "热销产品" header
     * followed by one row per product.
     */
    private void getProduct(boolean cache) {
        if (!ArrayUtils.contains(Constants.layoutArr, "PR")) {
            return;
        }
        reqCount++;
        String url = String.format("%s?layout=%s&role=%s&channel=%s&scene=1&code=%s", HttpUrl.URL_FUNCTION_LIST, "PR", role, branchType, agentCode);
        HttpUtil.postCache(url, new Callback.CacheCallback<ResponseBean<Products>>() {
            @Override
            public boolean onCache(final ResponseBean<Products> result) {
                // A cached response is applied and accepted only when cache is requested and the
                // entry is non-null; otherwise it is ignored.
                if (cache && result != null) {
                    onSuccess(result);
                    return true;
                }
                return false;
            }

            @Override
            public void onSuccess(ResponseBean<Products> result) {
                try {
                    // A null result or an empty product list clears the section completely, header
                    // included. A null data object throws and is caught below, leaving the old
                    // rows.
                    if (result == null || result.getData().getProducts().size() == 0) {
                        productItem.clear();
                        return;
                    }
                    productItem.clear();
                    // The header's "查看更多" link is the JUMP_PERINSHOME URL with agentcode,
                    // productChannel (the branch type) and clientParams appended as query
                    // parameters.
                    productItem.add(new HomeHeaderItem("热销产品", "查看更多", String.format(HttpUrl.JUMP_PERINSHOME + "?agentcode=%s&productChannel=%s&%s", agentCode, branchType, clientParams), R.drawable.icon_hot_product));
                    for (Products.Product product : result.getData().getProducts()) {
                        productItem.add(new HomeProductItem(product, 6, 4));
                    }
                } catch (Exception e) {
                    //数据异常时忽略
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    /**
     * Needs no request: when "SI" is present it adds one HomeSignItem, only if none exists yet, so
     * repeated reloads do not duplicate it.
     */
    private void getSign() {
        if (!ArrayUtils.contains(Constants.layoutArr, "SI")) {
            return;
        }

        if (signItem.size() == 0) {
            signItem.add(new HomeSignItem());
        }
        notifyListChange();
    }

    /**
     * Loaded only when "NO" is in Constants.layoutArr; the whole notice list goes into one
     * HomeNoticeItem row.
     */
    private void getNotice() {
        if (!ArrayUtils.contains(Constants.layoutArr, "NO")) {
            return;
        }
        //获取公告
        reqCount++;
        // The body is parsed manually with Gson; a parse failure is logged and the previous notice
        // row is kept.
        HttpUtil.get(HttpUrl.HOME_NOTICE + "?orgCode=" + orgCode, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    NoticeWrapper wrapper = GsonUtil.GsonToBean(result, NoticeWrapper.class);
                    noticeItem.clear();
                    HomeNoticeItem homeNoticeItem = new HomeNoticeItem();
                    homeNoticeItem.setNoticeList(wrapper.getNotices());
                    noticeItem.add(homeNoticeItem);
                } catch (Exception e) {
                    LogUtil.e("e:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                reqCount--;
                notifyListChange();
            }
        });
    }

    private void initView() {
        // Created before the delegates so the same listener can be handed to HomeSignDelegate
        // below.
        signClick = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // When Constants.HAS_HACKER_APP is set, only a warning dialog asking to remove
                // virtual-location apps is shown, and sign-in is blocked.
                if (Constants.HAS_HACKER_APP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage("公司不允许使用虚拟定位软件。为防止信息被窃取，请卸载虚拟定位软件。");
                    builder.setNegativeButton("关闭", (dialog, which) -> {

                        dialog.dismiss();

                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                    });
                    builder.show();
                    return;
                }
                // From Android 6.0, permissions are granted at runtime, so they are requested
                // first; on older versions they are granted at install and the dialog opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openSignDialog();
                }
            }
        };

        swipeRefreshLayout = mRootView.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh clears Glide's memory cache on the UI thread and its disk cache on a new
        // thread, then reloads all sections bypassing cached responses.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getActivity().runOnUiThread(() -> Glide.get(getActivity()).clearMemory());
            new Thread(() -> Glide.get(getActivity()).clearDiskCache()).start();
            initList(false);
        });

        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mAdapter = new MultiItemTypeAdapter<>(getActivity(), mList);
        // Four columns; each item reports its own span through getSpanSize, so a row can hold one
        // wide item or several narrow ones.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads mList directly, so the span lookup and the adapter always see the same
                // rebuilt list.
                return mList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(manager);
        //adapter
        mAdapter.addItemViewDelegate(new HomeFunctionDelegate());
        mAdapter.addItemViewDelegate(new HomeNoticeDelegate());
        homeBannerDelegate = new HomeBannerDelegate();
        mAdapter.addItemViewDelegate(homeBannerDelegate);
        mAdapter.addItemViewDelegate(new HomeSignDelegate().setSignClickListener(signClick));
        mAdapter.addItemViewDelegate(new HomeHeaderDelegate());
        mAdapter.addItemViewDelegate(new HomeProductDelegate());
        mAdapter.addItemViewDelegate(new HomeAdDelegate());
        mAdapter.addItemViewDelegate(new HomeRankDelegate());
        mAdapter.addItemViewDelegate(new HomeDividerDelegate());
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here because checkPermissions needs it, which can run only after the view
        // exists.
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());

        initView();
    }

    private void openSignDialog() {
        SignDialog signDialog = new SignDialog(getActivity());
        signDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signDialog.show();
    }

    /**
     * Requests location, storage and camera permissions together and opens the sign-in dialog only
     * when all are granted.
     */
    private void checkPermissions() {
        rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ).subscribe(granted -> {
            if (granted) {
                openSignDialog();
            } else {
                ZCommDlg zCommDlg = new ZCommDlg(getActivity());
                zCommDlg.setTitle("提示");
                zCommDlg.setMessage("签到功能需要定位与相机权限，请允许。");
                zCommDlg.setBtnText("允许");
                zCommDlg.addSubmitListener(() -> {
                    checkPermissions();
                    return true;
                });
                // If Android will still show a rationale for fine location or camera, a dialog
                // explains why, and its button asks again. Otherwise the permission is permanently
                // refused, so the second dialog only asks the user to allow it manually.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    zCommDlg.show();
                    return;
                }
                ZCommDlg settingsDialog = new ZCommDlg(getActivity());
                settingsDialog.setMessage("签到功能需要定位与相机权限，请手动设置允许！");
                settingsDialog.setTitle("提示");
                settingsDialog.show();
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * Fetches the unread-message count for the stored account and switches the banner's message
     * indicator on when it is above 0; it does not touch reqCount, so it never holds back a list
     * rebuild.
     */
    private void getMsgState() {
        HttpUtil.get(new RequestParams(HttpUrl.JUPM_MESSAGE_NOREAD + SPUtil.getInstence().getString("user_account", "")), new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The indicator changes only on errorCode "200"; an empty body, another
                        // code or bad JSON leaves it unchanged.
                        if ("200".equals(jsonObject.getString("errorCode"))) {
                            int unreadCount = jsonObject.getInt("info");
                            homeBannerDelegate.msgState(unreadCount > 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false, 0.2f);
        mImmersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so reload events reach the
        // fragment for its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, because initList and the section callbacks update views and
     * shared lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(WebShowFragment.RefreshHome refreshHome) {
        initList(false);
    }
}
