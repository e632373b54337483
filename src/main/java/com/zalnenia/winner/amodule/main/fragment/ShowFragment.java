package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.adapter.ShowInsuranceAdapter;
import com.zalnenia.winner.amodule.main.bean.HomeProductBean;
import com.zalnenia.winner.amodule.main.bean.Notice;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.CarouselView;
import com.zalnenia.winner.views.MyScrollView;
import com.zalnenia.winner.views.SignDialog;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.GsonUtil;
import com.libs.views.BannerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * 展业
 */

public class ShowFragment extends BaseFrag implements View.OnClickListener {

    private BannerView bannerView;
    private TextView tv_suggest;
    private TextView tv_baoquan;
    private TextView tv_pep;
    private TextView tv_lipei;
    private TextView tv_need;
    private TextView tv_visit;
    TextView tv_signbill;
    TextView tv_addcustomer;
    private TextView tv_more;

    private ListView listView;
    private List<HomeProductBean> insuranceList = new ArrayList<>();
    private ShowInsuranceAdapter adapter;

    private ImageView show_xiaoxi;
    private LinearLayout show_paihangbang;
    private LinearLayout show_video;
    private LinearLayout show_honor;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View noticeCircle;
    //轮播消息通知
    private CarouselView carouselView;
    private LinearLayout llHot;

    private int countdown = 10;
    private long lastClickTime = 0;

    private final int REQUEST_NUM = 3;
    private int refreshNum = 0;

    //分公司编码
    private String orgCode = "";

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "展业");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "展业");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
    }

    /**
     * startFragment 页面显示时触发
     */
    private void onFragmentShow() {
        //获取消息状态
        getMsgState();
    }

    /**
     * startFragment 页面隐藏时触发
     */
    private void onFragmentHide() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());
        orgCode = SPUtil.getInstence().getString("org_code", "");
        view.findViewById(R.id.ll_notice).setOnClickListener(this);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNum = 0;
                getMsgState();
                initInsuranceList();
                getNoticeList();
            }
        });
        carouselView = view.findViewById(R.id.carousel_view);
        view.findViewById(R.id.show_tv_sign).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //检测是否有虚拟定位软件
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openSignDialog();
                }
            }
        });
        //精彩瞬间
        view.findViewById(R.id.tv_honor).setOnClickListener(this);
        tvMore = view.findViewById(R.id.tv_more);
        llMore = view.findViewById(R.id.ll_more);
        view.findViewById(R.id.tv_more).setOnClickListener(v -> {
            llMore.setVisibility(llMore.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            Drawable expandDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_more_expand);
            Drawable closeDrawable = getResources().getDrawable(R.drawable.icon_more_close);
            tvMore.setCompoundDrawablesWithIntrinsicBounds(null,
                    llMore.getVisibility() != View.GONE ? closeDrawable : expandDrawable,
                    null, null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //--------热门产品
        llHot = view.findViewById(R.id.show_layout_hot);
        bannerView = view.findViewById(R.id.show_banner);
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        tv_suggest = view.findViewById(R.id.show_tv_suggest);
        tv_suggest.setOnClickListener(this);
        tv_baoquan = view.findViewById(R.id.show_tv_baoquan);
        tv_baoquan.setOnClickListener(this);
        tv_pep = view.findViewById(R.id.show_tv_pep);
        tv_pep.setOnClickListener(this);
        tv_lipei = view.findViewById(R.id.show_tv_lipei);
        tv_lipei.setOnClickListener(this);
        tv_need = view.findViewById(R.id.show_tv_need);
        tv_need.setOnClickListener(this);
        view.findViewById(R.id.show_tv_smo).setOnClickListener(this);
        tv_visit = view.findViewById(R.id.show_tv_visit);
        tv_visit.setOnClickListener(this);
        tv_signbill = view.findViewById(R.id.show_tv_signbill);
        tv_signbill.setOnClickListener(this);
        tv_addcustomer = view.findViewById(R.id.show_tv_addcustomer);
        tv_addcustomer.setOnClickListener(this);
        tv_more = view.findViewById(R.id.show_tv_more);
        tv_more.setOnClickListener(this);
        listView = view.findViewById(R.id.show_listview);
        show_paihangbang = view.findViewById(R.id.ll_show_paihangbang);
        show_paihangbang.setOnClickListener(this);
        show_video = view.findViewById(R.id.ll_show_video);
        show_video.setOnClickListener(this);
        show_honor = view.findViewById(R.id.ll_show_honor);
        show_honor.setOnClickListener(this);
        show_xiaoxi = view.findViewById(R.id.img_show_xiaoxi);
        show_xiaoxi.setOnClickListener(this);
        noticeCircle = view.findViewById(R.id.notice_circle);
        //活动
        view.findViewById(R.id.tv_activity).setOnClickListener(this);
        adapter = new ShowInsuranceAdapter(getActivity(), insuranceList, R.layout.item_show_insurance);
        listView.setAdapter(adapter);
        initInsuranceList();
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            String url = HttpUrl.JUMP_OnePage
                    + "?productcode=" + insuranceList.get(position).getProductCode()
                    + "&productChannel=" + SPUtil.getInstence().getString("user_branchtype", "")
                    + "&agentcode=" + SPUtil.getInstence().getString("user_account", "")
                    + "&platformType=01"
                    + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01")
                    + "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile");
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", url);
            SensorsDataAutoTrackHelper.trackListView(parent, itemView, position);
        });
        List<BannerView.BannerItem> bannerItems = new ArrayList<>();
        bannerItems.add(new BannerView.BannerItem("", "file:///android_asset/image/banner1.png"));
        bannerView.setTitleEnabled(false);
        bannerView.setBannerItems(bannerItems);
        bannerView.startLoop();
        bannerView.setOnItemClickListener(itemPos -> {
        });
        bannerView.setImageLoadder(new BannerView.ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String imageUrl) {
                Glide.with(imageView.getContext()).load(imageUrl)
                        .apply(new RequestOptions().dontAnimate().dontTransform())
                        .into(imageView);
            }
        });
        show_xiaoxi.setImageResource(R.drawable.xiaoxi);
        getMsgState();
        getNoticeList();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(true, 0.2f);
        mImmersionBar.init();
    }

    private MyScrollView scrollView;
    private RelativeLayout rlTitleBar;

    private void findView(View view) {
        scrollView = view.findViewById(R.id.scroll_view);
        rlTitleBar = view.findViewById(R.id.rl_title_bar);
        scrollView.setOnScrollChangedListener((y, oldY) -> {
            float alpha = Math.min(1f, y / 200f);
            rlTitleBar.setAlpha(alpha);
        });
    }

    /**
     * 获取产品列表
     */
    private void initInsuranceList() {
        String reqUrl = HttpUrl.URL_HOMEPRODUCT + "?agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&"
                + "productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&"
                + "platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01");
        RequestParams params = new RequestParams(reqUrl);
        HttpUtil.post(params, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String info = jsonObject.getString("info");
                        // A null info keeps the list the adapter shows, which the row click reads.
                        List<HomeProductBean> products = GsonUtil.jsonToList(info, HomeProductBean.class);
                        if (products != null) {
                            insuranceList = products;
                            adapter.onDataChange(insuranceList);
                        }
                        if (products != null && products.size() <= 0) {
                            llHot.setVisibility(View.GONE);
                        } else {
                            llHot.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastShort("获取产品列表失败");
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshNum++;
                swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

    /**
     * 获取公告走马灯
     */
    private void getNoticeList() {
        carouselView.addView(R.layout.notice_tv_item);
        carouselView.setOnItemClickListener(position -> {
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                    HttpUrl.NOTICE_PAGE + "?orgCode=" + orgCode);
        });
        List<CharSequence> notices = new ArrayList<>();

        HttpUtil.get(HttpUrl.HOME_NOTICE + "?orgCode=" + orgCode, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    NoticeWrapper wrapper = GsonUtil.GsonToBean(result, NoticeWrapper.class);
                    for (Notice notice : wrapper.getNotices()) {
                        notices.add(notice.getTitle());
                    }
                    carouselView.updateListAndView(notices, 2000);
                    carouselView.startLooping();
                } catch (Exception e) {
                    LogUtil.e("e:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                carouselView.updateListAndView(notices, 2000);
                carouselView.startLooping();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshNum++;
                swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

    /**
     * 公告
     */
    private class NoticeWrapper {
        List<Notice> notices;

        public List<Notice> getNotices() {
            return notices;
        }

        public void setNotices(List<Notice> notices) {
            this.notices = notices;
        }
    }

    private LinearLayout llMore;
    private TextView tvMore;

    /**
     * 获取消息状态
     */
    private void getMsgState() {
        RequestParams params = new RequestParams(HttpUrl.JUPM_MESSAGE_NOREAD + SPUtil.getInstence().getString("user_account", ""));
        HttpUtil.get(params, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("errorCode"))) {
                            int unreadCount = jsonObject.getInt("info");
                            if (unreadCount > 0) {
                                noticeCircle.setVisibility(View.VISIBLE);
                            } else {
                                noticeCircle.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.toastShort("获取数据失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastShort("获取数据失败");
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshNum++;
                swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

    @Override
    public void initData() {

    }

    private RxPermissions rxPermissions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_tv_baoquan://在线保全
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_ONLINE_PRESER + "?agentCode="
                        + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.show_tv_lipei://理赔
                ToastUtil.toastShort("功能开发中");
                break;
            case R.id.show_tv_more://更多投保
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUMP_PERINSHOME + "?"
                        + "agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&"
                        + "productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&"
                        + "platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
                break;
            case R.id.show_tv_need://需求测试
                ToastUtil.toastShort("功能开发中");
                break;
            case R.id.show_tv_pep:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.HOME_PEP + "?agentCode="
                        + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.show_tv_signbill://签单
                StatService.onEvent(getActivity(), "home-order", "签单", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUMP_PERINSHOME + "?"
                        + "agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&"
                        + "productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&"
                        + "platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
                break;
            case R.id.show_tv_addcustomer://增加客户
                StatService.onEvent(getActivity(), "home-newCustomer", "新增客户", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.URL_ADDCUSTOME + "?agentCode="
                        + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&"
                        + "clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
                break;
            case R.id.ll_show_paihangbang:
                StatService.onEvent(getActivity(), "home-ranking", "排行榜", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_RANKING + SPUtil.getInstence().getString("user_account", "")
                        + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", ""));
                break;
            case R.id.ll_show_honor:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.ERGO_INTRODUCE);
                break;
            case R.id.ll_show_video:

                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.COMPANY_INTRO);
                break;
            case R.id.img_show_xiaoxi:
                StatService.onEvent(getActivity(), "home-Message", "消息", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_MESSAGE_LIST + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.ll_notice:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.NOTICE_PAGE + "?orgCode=" + orgCode);
                break;
            case R.id.tv_activity:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.HOME_ACTIVITY + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", ""));
                break;
            case R.id.show_tv_visit:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.VISIT_CREATE + "?agentCode="
                        + SPUtil.getInstence().getString("user_account", "") + "");
                break;
            case R.id.tv_honor:// 精彩瞬间
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.BOOK_OF_HONOR_HOME
                                + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.show_tv_sign:  //每日签到
                //检测是否有虚拟定位软件
                if (Constants.HAS_HACKER_APP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage("公司不允许使用虚拟定位软件。为防止信息被窃取，请卸载虚拟定位软件。");
                    builder.show();
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openSignDialog();
                }
                break;
            case R.id.show_tv_smo:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.SMO + "&agentCode="
                        + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.show_tv_suggest:// 意见箱
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.SUGGESTION_HOME
                                + "?agentNum=" + SPUtil.getInstence().getString("user_account", "")
                                + "&agentName=" + SPUtil.getInstence().getString("user_name", "")
                                + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01")
                                + "&branchType=" + SPUtil.getInstence().getString("user_branchtype", ""));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 打开签到弹窗
     */
    private void openSignDialog() {
        SignDialog signDialog = new SignDialog(getActivity());
        signDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signDialog.show();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_show;
    }

    private double getStatusBarHeight(Context context) {
        return Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) { // 在android 6.0之前会默认返回true
                // 已经获取权限
                openSignDialog();
            } else { // 未获取权限
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("签到功能需要定位与相机权限，请允许。");
                builder.setPositiveButton("允许",
                        (dialog, which) -> {
                            checkPermissions();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                builder.setNegativeButton("取消",
                        (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which));
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(getActivity());
                    settingsBuilder.setMessage("签到功能需要定位与相机权限，请手动设置允许！");
                    settingsBuilder.setTitle("提示");
                    settingsBuilder.setPositiveButton("关闭", (dialog, which) -> {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    });
                    settingsBuilder.show();
                } else {
                    builder.show();
                }
            }
        });
    }
}
