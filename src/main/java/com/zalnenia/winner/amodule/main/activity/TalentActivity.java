/*
 * Runs a tabbed talent management screen: a ViewPager tied to a TabLayout shows a talent list and
 * visit records, plus a third check page only when Constants.IS_MANAGER is true, all inside one
 * SwipeRefreshLayout. onCreate fills the fragment list before initView, because the pager adapter
 * built there reads that list. Pull-to-refresh is enabled only while the current page reports it
 * is at its top, through the list fragment's scroll callback or through OnCustomerScroll while
 * paging. The toolbar offers an action sheet for importing talents and a web page for adding one.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bigkoo.alertview.AlertView;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.fragment.CustomFragmentV2;
import com.zalnenia.winner.amodule.main.fragment.OnCustomerScroll;
import com.zalnenia.winner.amodule.main.fragment.TalentCheckFragment;
import com.zalnenia.winner.amodule.main.fragment.TalentItemFragment;
import com.zalnenia.winner.amodule.main.fragment.TalentVisitRecordFragment;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.google.android.material.tabs.TabLayout;
import com.libs.base.BaseActy;
import com.libs.utils.ActyUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：人才管理
 */

public class TalentActivity extends BaseActy {

    View toolBar;
    TabLayout tabLayout;
    SwipeRefreshLayout mRefresh;
    RadioButton radioButton;
    EditText etSearch;

    AlertView alertView;
    ViewPager viewPager;
    /**
     * Titles are looked up by page position, but the page count is fragments.size(), so a
     * non-manager with two pages never shows the third title.
     */
    private String[] titles = {"人才管理", "拜访记录", "查看增员对象"};
    List<Fragment> fragments;

    private CustomFragmentV2.ScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent);

        initFragments();
        initView();
    }

    private void initFragments() {
        // The list fragment reports whether it is scrolled to its top, and refresh is enabled only
        // then. It uses mRefresh, which initView assigns after this method.
        scrollListener = new CustomFragmentV2.ScrollListener() {
            @Override
            public void scrollTop(boolean isScroll) {
                mRefresh.setEnabled(isScroll);
            }
        };

        fragments = new ArrayList<>();
        TalentItemFragment talentListFragment = TalentItemFragment
                .buildFragment().setOnScrollerListener(scrollListener);
        TalentVisitRecordFragment visitRecordFragment = new TalentVisitRecordFragment();
        TalentCheckFragment talentCheckFragment = new TalentCheckFragment();
        fragments.add(talentListFragment);
        fragments.add(visitRecordFragment);
        // The manager page is appended last so positions 0 and 1 stay the same for every user,
        // which the titles and the refresh handler rely on.
        if (Constants.IS_MANAGER)
            fragments.add(talentCheckFragment);
    }

    private void initView() {
        toolBar = findViewById(R.id.tool_bar);
        tabLayout = findViewById(R.id.tab_layout);

        findViewById(R.id.toolbar_btn_left).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.tv_customer_import).setOnClickListener(v -> {
            // The action sheet is built on the first click and kept in the field, so later clicks
            // reuse the same sheet and listener.
            if (this.alertView == null) {
                alertView = new AlertView("请选择", null, "取消", null, new String[]{"客户管理导入",
                        "通讯录导入"}, this, AlertView.Style.ActionSheet, (o, position) -> {
                    alertView.dismiss();
                    // Position 0 opens label-based import with customerLevel "talent", and
                    // position 1 opens contacts import with its URL. Any other position matches no
                    // case and does nothing.
                    switch (position) {
                        case 0:
                            ActyUtil.startActivity(this, CustomerLabelChangeActivity.class, "customerLevel",
                                    "talent");
                            break;
                        case 1:
                            ActyUtil.startActivity(this, ContactsActivity.class, "url",
                                    HttpUrl.URL_TALENT_IMPORT_CONTACT);
                            break;
                    }
                });
            }
            alertView.show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.tv_customer_add).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String url = HttpUrl.URL_TALENT_ADD_URL;
                // If no account is stored, the default "" is used, so the URL ends in
                // "?agentCode=" with no value.
                String code = SPUtil.getInstence().getString("user_account", "");
                url += "?agentCode=" + code;
                // The web page is started with request code 1.
                ActyUtil.startActivityForResult(TalentActivity.this, MainWebActivity.class, 1, "url", url);
            }
        });

        mRefresh = this.findViewById(R.id.refresh);
        radioButton = findViewById(R.id.rb_filter);
        etSearch = findViewById(R.id.custom_edt_input);

        viewPager = this.findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 keeps every page (at most three) alive, so switching tabs does not rebuild
        // a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                try {
                    // During a drag, position is the leftmost visible page. A fragment that does
                    // not implement OnCustomerScroll throws ClassCastException here, which is
                    // swallowed and leaves the refresh state unchanged.
                    mRefresh.setEnabled(((OnCustomerScroll) fragments.get(position)).isTop());
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mRefresh.setColorSchemeResources(R.color.colorPrimary);
        mRefresh.setOnRefreshListener(() -> {
            int currentItem = viewPager.getCurrentItem();
            // Only the talent list reloads, by re-running its search with the current box text. On
            // the other pages the pull just shows the spinner.
            if (currentItem == 0) {
                TalentItemFragment talentListFragment = (TalentItemFragment) fragments.get(currentItem);
                talentListFragment.notifySearch(etSearch.getText().toString());
            }
            // The spinner is stopped after a fixed 1500 ms, whether or not the reload has
            // finished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mRefresh != null && mRefresh.isRefreshing()) {
                        mRefresh.setRefreshing(false);
                    }
                }
            }, 1500);
        });
    }
}
