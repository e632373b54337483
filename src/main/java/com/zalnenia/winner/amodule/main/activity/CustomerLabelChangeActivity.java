/*
 * Shows unsold and sold customers on two ViewPager tabs and lets the user pick customers with
 * per-tab select-all, a keyword search and a filter dialog. The import button gathers the checked
 * ids from both tabs. When customerLevel is "talent", those ids go to a TalentImportListener.
 * Otherwise they are posted to the star-change endpoint, and a "200" reply broadcasts
 * RefreshCustomerV2 and closes the screen. The fragments list is built in initFragments before the
 * adapter and every listener read it, and its index order (unsold 0, sold 1) must match titles and
 * checkState.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshCustomerV2;
import com.zalnenia.winner.amodule.main.fragment.CustomerItemFragment;
import com.zalnenia.winner.amodule.listener.OnImportListener;
import com.zalnenia.winner.amodule.listener.TalentImportListener;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.CustomerFilterDialog;
import com.google.android.material.tabs.TabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseActy;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ArrayUtils;
import com.libs.utils.GsonUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

//修改客户标签
public class CustomerLabelChangeActivity extends BaseActy {

    TabLayout tabLayout;
    ViewPager viewPager;


    RadioButton radioButton;
    CheckBox cbSelectAll;
    EditText etSearch;

    View toolBar;

    //是否全选
    boolean[] checkState = {false, false};
    /**
     * Holds CustomerItemFragment instances only, which the casts in the listeners and
     * importCustomer rely on; index 0 is unsold and index 1 is sold.
     */
    List<Fragment> fragments;
    private String[] titles = {"未成交客户", "已成交客户"};

    /**
     * Read from the intent extras, and stays null when there are none; it picks talent mode and is
     * sent as starLeve on import.
     */
    String customerLevel;

    /**
     * Non-null only in talent mode; importCustomer uses it as the switch between handing ids to
     * the listener and calling the server.
     */
    OnImportListener onImportListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_custom_label_manage);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerLevel = bundle.getString("customerLevel");
        }

        if ("talent".equals(customerLevel)) {
            onImportListener = new TalentImportListener(this);
        }

        toolBar = findViewById(R.id.tool_bar);

        findViewById(R.id.toolbar_btn_left).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // keyboardEnable keeps the input views above the soft keyboard while searching.
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();

        // Must run before the adapter is set, because getItem, getCount and every click handler
        // index into fragments.
        initFragments();

        radioButton = findViewById(R.id.rb_filter);

        etSearch = findViewById(R.id.custom_edt_input);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        cbSelectAll = findViewById(R.id.cb_select_all);

        // Stores the choice for the tab that is showing, so the box can be restored on return:
        // checking it on tab 1 gives checkState {false, true} and selects all sold customers only.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                checkState[viewPager.getCurrentItem()] = true;
                ((CustomerItemFragment) fragments.get(viewPager.getCurrentItem())).selectAll();
            } else {
                checkState[viewPager.getCurrentItem()] = false;
                ((CustomerItemFragment) fragments.get(viewPager.getCurrentItem())).unSelectAll();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

        findViewById(R.id.tv_import_cancel).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.tv_import).setOnClickListener(v -> {
            importCustomer();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tabLayout.setupWithViewPager(viewPager);
        // A limit of 2 with two pages keeps both fragments alive, so importCustomer can read the
        // checked customers of the tab that is not showing.
        viewPager.setOffscreenPageLimit(2);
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

            }

            @Override
            public void onPageSelected(int position) {
                // Restores this tab's select-all state; setChecked only fires the listener above
                // when the value actually changes.
                cbSelectAll.setChecked(checkState[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A search from the keyboard is sent only to the unsold tab at index 0.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索
                ((CustomerItemFragment) fragments.get(0)).notifySearch(etSearch.getText().toString());
                return true;
            }
            return false;
        });

        // Clears the box and sends the now-empty keyword to the unsold tab, so its list drops the
        // previous search.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            etSearch.setText("");
            ((CustomerItemFragment) fragments.get(0)).notifySearch(etSearch.getText().toString());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        radioButton.setOnClickListener(v -> {//打开筛选器
            CustomerFilterDialog.initSingle()
                    .setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {
                        @Override
                        public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> list) {
                            // Codes of one code type are joined with commas, as on the customers tab.
                            HashMap<String, String> map = new HashMap<>();
                            for (CustomerFilterDialog.FilterType type : list.values()) {
                                String codes = map.get(type.getCode_type());
                                // Two selected options with code type "source" and codes "A" and
                                // "B" give {"source": "A,B"}; the merged map is then applied to
                                // both tabs.
                                map.put(type.getCode_type(), codes == null ? type.getCode() : codes + "," + type.getCode());
                            }
                            ((CustomerItemFragment) fragments.get(0)).notifyFilter(map);
                            ((CustomerItemFragment) fragments.get(1)).notifyFilter(map);
                        }

                        @Override
                        public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> list) {
                            // The filter button stays checked while at least one option is
                            // selected, and is unchecked when the selection is cleared.
                            radioButton.setChecked(list.size() != 0);
                        }
                    })
                    .show(getFragmentManager());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


    }

    /**
     * Checked ids are taken from both tabs, unsold first, so one import can cover both lists.
     */
    public void importCustomer() {

        String[] unsoldIds = ((CustomerItemFragment) fragments.get(0)).getCheckedCustomer();
        String[] soldIds = ((CustomerItemFragment) fragments.get(1)).getCheckedCustomer();
        // Nothing is sent when neither tab has a checked customer; a toast asks the user to select
        // some.
        if (unsoldIds.length == 0 && soldIds.length == 0) {
            ToastUtil.toastLong("请选择需要导入的客户");
            return;
        }

        if (onImportListener != null) {
            // Talent mode hands the combined ids to the listener and makes no request from this
            // screen.
            onImportListener.onImport(ArrayUtils.toList(ArrayUtils.addAll(unsoldIds, soldIds)));
        } else {
            RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMER_STAR_CHANGE);
            // The agent code is the saved "user_account" value, or an empty string if none is
            // stored.
            params.addParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
            // The combined ids go to the server as a single JSON array string, not as repeated
            // parameters.
            params.addParameter("ids", GsonUtil.GsonString(ArrayUtils.addAll(unsoldIds, soldIds))); //已经勾选的客户id数组
            params.addParameter("starLeve", customerLevel);
            HttpUtil.post(params, new HttpStringResponseWithMiniBar(this, "正在导入") {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code "200" shows a toast, refreshes and closes; any other code
                        // leaves the screen open without a message, and unparseable JSON is only
                        // logged.
                        if ("200".equals(jsonObject.getString("code"))) {
                            ToastUtil.toastLong("导入完成");
                            // The event is posted before finish so that screens listening for
                            // RefreshCustomerV2 reload their customer lists.
                            EventBus.getDefault().post(new RefreshCustomerV2());
                            CustomerLabelChangeActivity.this.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network or server failures show the exception message and leave the
                    // selection in place for another try.
                    ToastUtil.toastLong("onError:" + ex.getMessage());
                }
            });
        }
    }


    /**
     * Builds the unsold ("0") and sold ("1") tabs in that order, passing true and whether the
     * level is "talent" to each.
     */
    private void initFragments() {
        fragments = new ArrayList<>();

        CustomerItemFragment unSoldCustomerItemFragment = CustomerItemFragment.buildFragment("0", true, "talent".equals(customerLevel));
        CustomerItemFragment soldCustomerItemFragment = CustomerItemFragment.buildFragment("1", true, "talent".equals(customerLevel));
        fragments.add(unSoldCustomerItemFragment);
        fragments.add(soldCustomerItemFragment);
    }
}
