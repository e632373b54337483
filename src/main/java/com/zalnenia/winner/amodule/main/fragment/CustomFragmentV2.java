/*
 * Hosts a four-page customer screen: a tab bar and ViewPager over three customer lists and a
 * category page, sharing one search box, one filter button and one pull-to-refresh wrapper.
 * Searches, filter choices and refreshes are forwarded to the pages through casts by position, so
 * the page order built in initFragments is a contract every other method depends on. Each page
 * reports whether its list is scrolled to the top, and that turns pull-to-refresh on or off. The
 * fragment also listens on the default EventBus for a request to re-run the search and for the
 * signal that a page's load has ended.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.ContactsActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.eventbus.CustomerEndRefresh;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshCustomerV2;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CustomerFilterDialog;
import com.google.android.material.tabs.TabLayout;
import com.libs.base.BaseFrag;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

public class CustomFragmentV2 extends BaseFrag {


    TabLayout tabLayout;
    SwipeRefreshLayout mRefresh;


    RadioButton radioButton;
    ViewPager viewPager;
    EditText etSearch;
    View toolBar;


    List<Fragment> fragments;
    private ScrollListener scrollListener;

    /**
     * Tab titles are matched to pages by index, so this array must be at least as long as
     * fragments because getPageTitle indexes it by position.
     */
    private String[] titles = new String[]{"未成交客户", "已成交客户", "微信客户", "分类管理"};


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Pads the status bar area above toolBar, so toolBar must already be assigned whenever
        // this method runs.
        mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.colorPrimary).init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's life, and
        // both subscribers below are delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCustomer(RefreshCustomerV2 refresh) {
        // Re-runs the search on all four pages with whatever text is currently in the box.
        notifySearch();
    }

    @Override
    public void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endRefresh(CustomerEndRefresh refresh) {
        // Stops the spinner when a page signals its load ended; CustomerItemFragment posts this
        // event from its request's onFinished callback.
        mRefresh.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Assigned before anything else because initImmersionBar reads this view.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        // Pages are built before mRefresh is found, which works because the scroll listener handed
        // to them reads mRefresh only when it is called.
        initFragments();
        view.findViewById(R.id.tv_customer_import).setOnClickListener(v -> {
            ActyUtil.startActivity(getContext(), ContactsActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Opens the add-customer web page for result with request code 1; the URL carries the
        // stored user account as agentCode, and clientType is 03 on a tablet and 01 otherwise.
        view.findViewById(R.id.tv_customer_add).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //添加客户
                ActyUtil.startActivityForResult(
                        getActivity(),
                        MainWebActivity.class,
                        1,
                        "url", HttpUrl.URL_ADDCUSTOME_V2 + "?type=1&agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01")
                );
            }
        });

        //下拉刷新执行的操作
        mRefresh = view.findViewById(R.id.refresh);
        radioButton = view.findViewById(R.id.rb_filter);


        etSearch = view.findViewById(R.id.custom_edt_input);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 4 with four pages keeps every page alive, so notifySearch and the filter
        // callback can reach pages that are off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Enables pull-to-refresh only while the page being scrolled is at its top; this
                // cast requires every page to implement OnCustomerScroll.
                mRefresh.setEnabled(((OnCustomerScroll) fragments.get(position)).isTop());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The keyboard's search action re-runs the search on all pages; returning false for any
        // other action leaves it to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                notifySearch();
                return true;
            }
            return false;
        });


        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            IMEUtils.hideInput(getActivity());
            // Only a non-empty box triggers a reload; cancelling with an empty box just hides the
            // keyboard.
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                notifySearch();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        radioButton.setOnClickListener(v -> {
            CustomerFilterDialog.initSingle().setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {
                @Override
                public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> mSelects) {
                    // The filter button shows as checked while at least one filter option is
                    // selected.
                    radioButton.setChecked(mSelects.size() != 0);
                }

                @Override
                public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> mSelects) {
                    LogUtil.i("onPositive");
                    // Groups the selected codes by code type into comma-joined strings: selections
                    // (A,x), (A,y), (B,z) give {A: "x,y", B: "z"}. HashMap iteration order decides
                    // the order of codes within each string.
                    Map<String, String> codesByType = new HashMap<>();
                    for (Integer index : mSelects.keySet()) {
                        CustomerFilterDialog.FilterType filterType = mSelects.get(index);
                        String joinedCodes = codesByType.get(filterType.getCode_type());
                        if (TextUtils.isEmpty(joinedCodes))
                            codesByType.put(filterType.getCode_type(), filterType.getCode());
                        else
                            codesByType.put(filterType.getCode_type(), joinedCodes + "," + filterType.getCode());
                    }
                    ((CustomerItemFragment) fragments.get(0)).notifyFilter(codesByType);
                    ((CustomerItemFragment) fragments.get(1)).notifyFilter(codesByType);
                    ((CustomerLabelFragment) fragments.get(3)).notifyFilter(codesByType);
                }
            })
                    .show(getActivity().getFragmentManager());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        mRefresh.setColorSchemeResources(R.color.colorPrimary);
        mRefresh.setOnRefreshListener(() -> {

            // Only the visible page reloads, cast by its position: 3 is the category page, 2 is
            // the CustomerItemWXFragment, and 0 and 1 are the customer lists.
            int index = viewPager.getCurrentItem();
            if (index == 3) {
                ((CustomerLabelFragment) fragments.get(index)).notifySearch(etSearch.getText().toString());
            } else if (index == 2) {
                ((CustomerItemWXFragment) fragments.get(index)).notifySearch(etSearch.getText().toString());
            } else {
                ((CustomerItemFragment) fragments.get(index)).notifySearch(etSearch.getText().toString());
            }
            // Fallback stop: if no CustomerEndRefresh has cleared the spinner within 1500 ms, it
            // is cleared here.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mRefresh != null && mRefresh.isRefreshing()) {
                        //停止刷新
                        mRefresh.setRefreshing(false);
                    }
                }
            }, 1500);
        });

    }

    /**
     * Sends the current search text to every page; the casts fix which fragment type must sit at
     * each index.
     */
    public void notifySearch() {
        ((CustomerItemFragment) fragments.get(0)).notifySearch(etSearch.getText().toString());
        ((CustomerItemFragment) fragments.get(1)).notifySearch(etSearch.getText().toString());
        ((CustomerItemWXFragment) fragments.get(2)).notifySearch(etSearch.getText().toString());
        ((CustomerLabelFragment) fragments.get(3)).notifySearch(etSearch.getText().toString());
    }

    private void initFragments() {
        // One listener shared by all pages: whichever list scrolls reports whether it is at its
        // top, and that toggles pull-to-refresh.
        scrollListener = top -> mRefresh.setEnabled(top);
        fragments = new ArrayList<>();
        //未成交客户
        CustomerItemFragment fragment0 = CustomerItemFragment.buildFragment("0").setOnScrollerListener(scrollListener);
        //已成交客户
        CustomerItemFragment fragment1 = CustomerItemFragment.buildFragment("1").setOnScrollerListener(scrollListener);
        //微信客户
        CustomerItemWXFragment fragment2 = CustomerItemWXFragment.buildFragment("-1").setOnScrollerListener(scrollListener);
        //分类管理
        CustomerLabelFragment fragment3 = new CustomerLabelFragment().setOnScrollerListener(scrollListener);
        fragments.add(fragment0);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_custom_v2;
    }

    /**
     * Called from a page's list; in CustomerItemFragment, top is true when the scroll offset is
     * under 5 pixels.
     */
    public interface ScrollListener {
        void scrollTop(boolean top);
    }

}
