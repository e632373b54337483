/*
 * Shows the agent's customers in one of two ways: as a grouped list with sticky headers and a
 * letter side bar, or, when tabNum is 4, as a recent-birthday list with a no-data text. Both
 * loaders post the same filters to URL_CUSTOMERS: tabNum as deal, the star level from
 * btnStarLevel, the search text and the stored agent code. The first load always uses initDatas.
 * After that, each reload trigger picks initRecentBirth for tab 4 and initDatas otherwise; the
 * triggers are tab change, star dialog, Enter in search, clear icon, becoming visible, an OK
 * result for request 1 and a RefreshCustomer event. initDatas also rebuilds letters, which
 * side-bar touches use to scroll the list.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.adapter.CustomListForRecentBirthAdapter;
import com.zalnenia.winner.amodule.main.adapter.CustomListWithHeadersAdapter;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.CustomerResponse;
import com.zalnenia.winner.amodule.main.bean.DividerDecoration;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.LogUtil;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CommonDialog;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.ArrayUtils;
import com.libs.utils.GsonUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.za.zastatistics.ZAStatisticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.http.RequestParams;

public class CustomFragment extends BaseFrag implements OnQuickSideBarTouchListener, View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Maps each customer character to the adapter position of its first customer in the sorted
     * list. It is rebuilt on each successful initDatas response and read by onLetterChanged.
     */
    HashMap<String, Integer> letters = new HashMap<>();

    private CustomListWithHeadersAdapter adapter;
    private CustomListForRecentBirthAdapter birthAdapter;
    private View toolBar;

    QuickSideBarView quickSideBarView;
    QuickSideBarTipsView quickSideBarTipsView;//显示放大字母
    EditText edt_search;
    ImageView iv_clear;
    RadioGroup toolbarTab;
    TextView toolbar_btn_right;
    private TextView btnStarLevel;
    /**
     * The array index is the star level: initDatas sends index 1 to 5 as starLeve, and index 0
     * adds no filter. Each entry is two characters long, which the star dialog relies on when
     * matching the button label.
     */
    private String[] starItems = {"全部", "一星", "二星", "三星", "四星", "五星"};
    RecyclerView birthRecyclerView;
    TextView birth_nodata_tv;
    final int MSG_TABCHANGE_A = 0, MSG_TABCHANGE_B = 1, MSG_TABCHANGE_C = 2, MSG_TABCHANGE_RIGHT = 3;
    /**
     * The selected tab, posted as the deal parameter. A value of 4 means the recent-birthday list,
     * while 0, 1 and 2 use the grouped list. It stays 0 if no known radio button is checked at
     * start.
     */
    int tabNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so refreshHome receives RefreshCustomer
        // events over the fragment's life. Delivery is on the main thread, where the views are
        // touched.
        EventBus.getDefault().register(this); //增加订阅者
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(RefreshCustomer info) {
        // Reloads whichever list the current tab is showing.
        if (tabNum == 4) {
            initRecentBirth();
        } else {
            initDatas();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before super.onViewCreated so that toolBar is already set if the base class
        // calls initImmersionBar from there.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        btnStarLevel = view.findViewById(R.id.btn_star_level);
        btnStarLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Pre-selects the current choice by matching only the first two characters of the
                // label against starItems, so the label must be at least two characters long.
                int selected = ArrayUtils.indexOf(starItems, btnStarLevel.getText().subSequence(0, 2));
                builder.setSingleChoiceItems(starItems, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label is set before reloading because both loaders read the star
                        // level back from btnStarLevel's text.
                        btnStarLevel.setText(starItems[which]);
                        if (tabNum == 4) {
                            initRecentBirth();
                        } else {
                            initDatas();
                        }
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        toolbar_btn_right = view.findViewById(R.id.toolbar_btn_right);
        toolbarTab = view.findViewById(R.id.toolbar_tab);
        toolbar_btn_right.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        quickSideBarView = view.findViewById(R.id.quickSideBarView);
        quickSideBarTipsView = view.findViewById(R.id.quickSideBarTipsView);
        edt_search = view.findViewById(R.id.custom_edt_input);
        iv_clear = view.findViewById(R.id.custom_iv_clear);
        iv_clear.setOnClickListener(this);
        quickSideBarView.setOnQuickSideBarTouchListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CustomListWithHeadersAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);

        recyclerView.addItemDecoration(headersDecoration);
        DividerDecoration itemDecoration = new DividerDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        // Must run before initDatas below, which sets the visibility of birthRecyclerView and
        // birth_nodata_tv, both found here.
        initBirthRecyclerView(view);

        // Sets the starting tabNum from the checked radio button: a gives 1, b gives 0, c gives 2
        // and d gives 4.
        switch (toolbarTab.getCheckedRadioButtonId()) {
            case R.id.toolbar_rb_a:
                tabNum = 1;
                break;
            case R.id.toolbar_rb_b:
                tabNum = 0;
                break;
            case R.id.toolbar_rb_c:
                tabNum = 2;
                break;
            case R.id.toolbar_rb_d:
                tabNum = 4;
                break;
        }
        // The first load always uses initDatas, even when tab d is checked and tabNum is 4.
        initDatas();


        edt_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (tabNum == 4) {
                        initRecentBirth();
                    } else {
                        initDatas();
                    }
                    return true;
                }
                return false;
            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the search box holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        toolbarTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing the search first means the reload below carries no name filter; the
                // text watcher also hides the clear icon. Tab c reloads without posting a
                // statistics point.
                edt_search.setText("");
                switch (checkedId) {
                    case R.id.toolbar_rb_a:
                        tabNum = 1;
                        ZAStatisticsManager.getInstance().setCustomPoint("未成交客户");
                        initDatas();
                        break;
                    case R.id.toolbar_rb_b:
                        tabNum = 0;
                        ZAStatisticsManager.getInstance().setCustomPoint("已成交客户");
                        initDatas();
                        break;
                    case R.id.toolbar_rb_c:
                        tabNum = 2;
                        initDatas();
                        break;
                    case R.id.toolbar_rb_d:
                        tabNum = 4;
                        ZAStatisticsManager.getInstance().setCustomPoint("最近生日");
                        initRecentBirth();
                        break;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

    }


    /**
     * Estimates the status bar as 25 density-independent units, rounded up to whole pixels: a
     * density of 2.75 gives 68.75, which is returned as 69.0.
     */
    private double getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        return Math.ceil(resources.getDisplayMetrics().density * 25.0f);
    }

    private void initDatas() {
        // Shows the grouped list with its side bar and hides the birthday list and the no-data
        // text. The tips view stays INVISIBLE until a side-bar touch makes it visible.
        birth_nodata_tv.setVisibility(View.GONE);
        quickSideBarView.setVisibility(View.VISIBLE);
        quickSideBarTipsView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        birthRecyclerView.setVisibility(View.GONE);
        RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMERS);
        params.addBodyParameter("deal", String.valueOf(tabNum));
        // clientType is 03 on a pad and 01 otherwise. agentCode is the stored user_account, or
        // empty if none was saved.
        params.addBodyParameter("clientType", AppUtil.isPad(getActivity()) ? "03" : "01");
        params.addBodyParameter("platformType", "01");
        params.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        // Compares the whole label, unlike the dialog's two-character match. Only levels 1 to 5
        // send starLeve; for example, the entry at index 3 sends starLeve=3.
        int starLevel = ArrayUtils.indexOf(starItems, btnStarLevel.getText());
        if (starLevel > 0) {
            params.addBodyParameter("starLeve", starLevel + "");
        }
        // The name filter is added only when the input is non-empty.
        String inputText = edt_search.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            params.addBodyParameter("name", inputText);
        }
        HttpUtil.post(params, new HttpStringResponse() {
            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomerResponse response = GsonUtil.GsonToBean(result, CustomerResponse.class);
                ArrayList<Customer> list = response.getCustomerlist();
                // Sorts by character, then by name within the same character, both with
                // String.compareTo. This keeps each character's customers contiguous, so the first
                // index of each character is a valid scroll target.
                Collections.sort(list, new Comparator<Customer>() {
                    @Override
                    public int compare(Customer o1, Customer o2) {
                        int ret = o1.getCharacter().compareTo(o2.getCharacter());
                        if (ret == 0) {
                            ret = o1.getName().compareTo(o2.getName());
                        }
                        return ret;
                    }
                });
                // Records the position of the first customer for each character, and letterList keeps
                // the characters in sorted order. Characters A, A, B give letters {A=0, B=2} and
                // letterList [A, B].
                ArrayList<String> letterList = new ArrayList<>();
                int position = 0;
                // Cleared so that characters from an earlier response cannot linger as scroll
                // targets.
                letters.clear();
                for (Customer customer : list) {
                    String character = customer.getCharacter();
                    if (!letters.containsKey(character)) {
                        letters.put(character, position);
                        letterList.add(character);
                    }
                    position++;
                }
                // The side bar receives only the characters present in this response, in sorted
                // order. The adapter then receives the same sorted list, so positions in letters
                // match its rows.
                quickSideBarView.setLetters(letterList);
                adapter.setData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            if (tabNum == 4) {
                initRecentBirth();
            } else {
                initDatas();
            }
        }
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip is placed 40 above the touch y.
        quickSideBarTipsView.setText(letter, position, y - 40);
        LogUtil.e("y:", y + "");
        // Letters that have no customers are ignored, and the list does not move.
        if (letters.containsKey(letter)) {
            recyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加动画效果渐显渐隐
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same page name as onPause so that the start and end of the visit pair up.
        StatService.onPageStart(getActivity(), "客户管理");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "客户管理");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_custom;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_iv_clear:
                edt_search.setText("");
                iv_clear.setVisibility(View.GONE);
                if (tabNum == 4) {
                    initRecentBirth();
                } else {
                    initDatas();
                }
                break;
            case R.id.toolbar_btn_right:
                // Opens the URL_ADDCUSTOME page with request code 1, which onActivityResult
                // checks. The URL carries agentCode, platformType=01 and the same clientType rule
                // the list requests use.
                ActyUtil.startActivityForResult(getActivity(), MainWebActivity.class, 1, "url", HttpUrl.URL_ADDCUSTOME +
                        "?agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Field-less event type; each one delivered while the fragment is registered reloads the
     * visible list through refreshHome.
     */
    public static class RefreshCustomer {

    }

    /**
     * Request code 1 is the one onClick uses for the URL_ADDCUSTOME page; an OK result reloads the
     * list of the current tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add page causes no reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (tabNum == 4) {
                initRecentBirth();
            } else {
                initDatas();
            }
        }
    }

    CommonDialog commonDialog;


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false)//顶部状态栏字体颜色是否为深色
                .titleBarMarginTop(toolBar)//使用toolbar 偏移状态栏高度
                .statusBarColor(R.color.colorPrimary)
                .init();
    }

    /**
     * 初始化近期生日
     */
    private void initRecentBirth() {
        birth_nodata_tv.setVisibility(View.GONE);
        // Hides the grouped list, its side bar and the tips with GONE, leaving only the birthday
        // list shown.
        quickSideBarView.setVisibility(View.GONE);
        quickSideBarTipsView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        birthRecyclerView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMERS);
        // Every caller reaches this point with tabNum set to 4, so deal is always 4; the other
        // filters are built the same way as in initDatas.
        params.addBodyParameter("deal", String.valueOf(tabNum));
        params.addBodyParameter("clientType", AppUtil.isPad(getActivity()) ? "03" : "01");
        params.addBodyParameter("platformType", "01");
        params.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        int starLevel = ArrayUtils.indexOf(starItems, btnStarLevel.getText());
        if (starLevel > 0) {
            params.addBodyParameter("starLeve", starLevel + "");
        }
        String inputText = edt_search.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            params.addBodyParameter("name", inputText);
        }
        HttpUtil.post(params, new HttpStringResponse() {
            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomerResponse response = GsonUtil.GsonToBean(result, CustomerResponse.class);
                // The list is shown in server order, without the sort that initDatas applies, and
                // letters is left unchanged.
                ArrayList<Customer> list = response.getCustomerlist();
                // An empty result empties the adapter and shows the no-data text.
                if (list.size() > 0) {
                    birthRecyclerView.setAdapter(birthAdapter);
                    birthAdapter.setData(list);
                } else {
                    birthAdapter.setData(list);
                    birth_nodata_tv.setText("无相关信息!");
                    birth_nodata_tv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void initBirthRecyclerView(View view) {
        // Looks up the birthday list and its no-data text, then gives the list a vertical layout,
        // sticky headers driven by birthAdapter, and dividers.
        birthRecyclerView = view.findViewById(R.id.birth_recyclerView);
        birth_nodata_tv = view.findViewById(R.id.birth_custom_nodata_tv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        birthRecyclerView.setLayoutManager(linearLayoutManager);

        birthAdapter = new CustomListForRecentBirthAdapter(getActivity());
        birthRecyclerView.setAdapter(birthAdapter);

        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(birthAdapter);
        headersDecoration.invalidateHeaders();
        birthRecyclerView.addItemDecoration(headersDecoration);
        DividerDecoration itemDecoration = new DividerDecoration(getActivity());
        birthRecyclerView.addItemDecoration(itemDecoration);
    }
}
