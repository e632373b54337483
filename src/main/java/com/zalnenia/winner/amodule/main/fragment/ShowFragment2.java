/*
 * Builds a home page with a notice carousel, a pull-to-refresh container, sign-in entries, two
 * role-dependent shortcuts, an expandable "more" panel and a banner, all wired in onViewCreated.
 * Which shortcut works is chosen by Constants.STAFF_SELECTED. Sign-in from the sign text or the
 * sign button first checks Constants.HAS_HACKER_APP. From Android M on it then asks for runtime
 * permissions and opens SignDialog only once they are all granted. carouselView,
 * swipeRefreshLayout and refreshNum are package-visible so NoticeListCallback can update them as
 * notice requests finish.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalnenia.winner.amodule.main.bean.Notice;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CarouselView;
import com.zalnenia.winner.views.SignDialog;
import com.libs.base.BaseFrag;
import com.libs.utils.ActyUtil;
import com.libs.views.BannerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class ShowFragment2 extends BaseFrag implements
        View.OnClickListener{
    CarouselView carouselView;
    SwipeRefreshLayout swipeRefreshLayout;

    private final int REQUEST_NUM = 2;//需要请求的数量
    /**
     * Reset in onRefresh and raised by NoticeListCallback.onFinished; the spinner stays on while
     * it is below 2.
     */
    int refreshNum = 0;//刷新请求完成的数量
    private LinearLayout llSign;
    private View viewSign;
    private TextView tvldManager;
    private TextView tvPep;
    private TextView tvSign;
    private RxPermissions rxPermissions;
    private BannerView bannerView;
    private TextView tv_more;
    /**
     * Starts as an empty string, so it is never null, even before onViewCreated reads the org_code
     * preference.
     */
    private String orgCode = "";
    private TextView tvMore;
    private LinearLayout llMore;
    private ShowInsuranceAdapter adapter;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(),"展业");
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
        // Called on hide and show fragment transactions rather than on the first add, and routed
        // to the two hooks below.
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());
        orgCode = SPUtil.getInstence().getString("org_code", "");

        view.findViewById(R.id.ll_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_show_video).setOnClickListener(v -> {
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.COMPANY_INTRO);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The pull gesture is switched off, and SwipeRefreshLayout does not call its listener for
        // setRefreshing, so NoticeListCallback's spinner updates never restart a refresh.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is cleared before the request goes out so the spinner logic counts
                // only this round.
                refreshNum = 0;
                getNoticeList();

            }
        });
        carouselView = view.findViewById(R.id.carousel_view);


        tvSign = view.findViewById(R.id.show_tv_sign);
        // The sign text's listener, which the sign button calls too: virtual-location check first.
        NoDoubleClickListener signListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // When the flag is set, only the warning dialog appears and no permission request
                // or sign dialog follows.
                if (Constants.HAS_HACKER_APP) {
                    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
                    builder.setTitle( "温馨提示" ) ;
                    builder.setMessage("公司不允许使用虚拟定位软件。为防止信息被窃取，请卸载虚拟定位软件。") ;
                    builder.setNegativeButton("关闭" ,  (dialog, which) -> {dialog.dismiss();SensorsDataAutoTrackHelper.trackDialog(dialog, which);});
                    builder.show();
                }else {
                    // Below Android M, permissions are granted at install, so the dialog opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions();
                    } else {
                        openSignDialog();
                    }
                }
            }
        };
        tvSign.setOnClickListener(signListener);
        tvldManager = view.findViewById(R.id.show_tv_ld_manager);
        tvPep = view.findViewById(R.id.show_tv_pep);
        viewSign = view.findViewById(R.id.view_sign);
        llSign = view.findViewById(R.id.ll_sign);

        // Only one shortcut works: the pre-staff role gets the management link and a greyed pep
        // icon, any other role the reverse. setOnClickListener makes a view clickable again, so
        // the disabled view is given no listener.
        if (Constants.STAFF_SELECTED == R.id.rb_staff_pre) {
            tvldManager.setOnClickListener(v -> {
                // Preferences are read at click time: id_no "X" and user_account "A001" give
                // BUSINESS_MANAGE + "?idNo=X&trainCode=A001".
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.BUSINESS_MANAGE +
                                "?idNo=" + SPUtil.getInstence().getString("id_no", "") +
                                "&trainCode=" + SPUtil.getInstence().getString("user_account", ""));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            tvPep.setCompoundDrawablesWithIntrinsicBounds(null,
                    getContext().getResources().getDrawable(R.drawable.pep_2), null, null);
            //不可点击
            tvPep.setClickable(false);
        } else {
            tvldManager.setClickable(false);
            tvldManager.setCompoundDrawablesWithIntrinsicBounds(null,
                    getContext().getResources().getDrawable(R.drawable.icon_ld_manager_2), null, null);
            tvPep.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                            HttpUrl.HOME_PEP + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
                }
            });
        }

        // The sign row and its divider are always shown, whatever the role.
        viewSign.setVisibility(View.VISIBLE);
        llSign.setVisibility(View.VISIBLE);

        // Its own listener, so each keeps its own double-tap guard.
        view.findViewById(R.id.btn_sign).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                signListener.onNoDoubleClick(v);
            }
        });

        view.findViewById(R.id.btn_sign_calendar).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Only the id number varies; type is always 01.
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                        HttpUrl.SIGN_CALENDAR +
                                "?idno=" + SPUtil.getInstence().getString("id_no", "") + "&type=01");
            }
        });


        tvMore = view.findViewById(R.id.tv_more);
        llMore = view.findViewById(R.id.ll_more);
        view.findViewById(R.id.tv_more).setOnClickListener(v -> {
            // Only GONE becomes VISIBLE; VISIBLE or INVISIBLE become GONE.
            llMore.setVisibility(llMore.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            Drawable expandDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_more_expand);
            Drawable closeDrawable = this.getResources().getDrawable(R.drawable.icon_more_close);
            // The icon follows the state after the toggle, so a panel that just opened shows
            // icon_more_close and a closed one shows icon_more_expand.
            tvMore.setCompoundDrawablesWithIntrinsicBounds(null, llMore.getVisibility() != View.GONE ? closeDrawable : expandDrawable, null, null);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        bannerView = view.findViewById(R.id.show_banner);
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();
        tv_more = view.findViewById(R.id.show_tv_more);
        tv_more.setOnClickListener(this);
        view.findViewById(R.id.tv_activity).setOnClickListener(this);
        List<BannerView.BannerItem> bannerItems = new ArrayList<>();
        BannerView.BannerItem bannerItem1 = new BannerView.BannerItem("", "file:///android_asset/image/banner1.png");
        new BannerView.BannerItem("", "file:///android_asset/image/banner2.png");
        new BannerView.BannerItem("", "file:///android_asset/image/banner3_2.jpg");
        // Only bannerItem1 is put in the list, so the banner is given a single asset image.
        bannerItems.add(bannerItem1);

        bannerView.setTitleEnabled(false);
        bannerView.setBannerItems(bannerItems);
        bannerView.startLoop();

        bannerView.setImageLoadder(new BannerView.ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Glide.with(imageView.getContext())
                        .load(url)
                        .apply(new RequestOptions().dontAnimate().dontTransform())
                        .into(imageView);
            }
        });


    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Asks ImmersionBar for dark status-bar text; the 0.2 value is the alpha it uses to darken
        // the bar on devices that cannot draw dark text.
        mImmersionBar.statusBarDarkFont(true, 0.2F);
        mImmersionBar.init();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_show2;
    }

    @Override
    public void initData() {
    }

    private void onFragmentHide() {
    }

    private void onFragmentShow() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_tv_sign://我要签到
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openSignDialog();
                }
                break;
        }
        // Every click routed here is recorded, whether or not a case matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //打开签到弹窗
    private void openSignDialog() {
        SignDialog signDialog = new SignDialog(getActivity());
        // Requested before show, because Android accepts window features only before a dialog's
        // content is set.
        signDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signDialog.show();
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // RxPermissions emits one combined result: true only when all four are granted, so granted
        // location with denied camera still yields false.
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        openSignDialog();
                    } else {
                        //拒绝了
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("签到功能需要定位与相机权限，请允许。");
                        // "Allow" reruns the whole request, so a user can be asked repeatedly.
                        builder.setPositiveButton("允许", (dialog, which) -> {checkPermissions();SensorsDataAutoTrackHelper.trackDialog(dialog, which);});
                        builder.setNegativeButton("取消", (dialog, which) -> {SensorsDataAutoTrackHelper.trackDialog(dialog, which);});
                        // After a denial, a false rationale for both location and camera means the
                        // system will not ask again, so the settings message is shown instead. A
                        // denial of storage alone also leads to that message.
                        boolean isShow = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                                || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        if (isShow) {
                            builder.show();
                        } else {
                            AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(getActivity());
                            settingsBuilder.setMessage("签到功能需要定位与相机权限，请手动设置允许！");
                            settingsBuilder.setTitle("提示");
                            settingsBuilder.setPositiveButton("关闭", (dialog, which) -> {SensorsDataAutoTrackHelper.trackDialog(dialog, which);});
                            settingsBuilder.show();
                        }

                    }
                });
    }

    private void getNoticeList() {
    }

    /**
     * Filled by GsonUtil.GsonToBean in NoticeListCallback; notices stays null until parsing or
     * setNotices sets it.
     */
    class NoticeWrapper {
        List<Notice> notices;

        private NoticeWrapper() {
        }

        public List<Notice> getNotices() {
            return notices;
        }

        public void setNotices(List<Notice> notices) {
            this.notices = notices;
        }
    }
}
