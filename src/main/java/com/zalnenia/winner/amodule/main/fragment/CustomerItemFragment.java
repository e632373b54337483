/*
 * Shows one customer list, selected by the type argument, as a RecyclerView with sticky letter
 * headers and a side bar for jumping to a letter. Arguments are read in onViewCreated, then
 * initView wires up the list, the search box, the filter dialog and scroll reporting.
 * getCustomerList posts the type, user account, keyword and filter fields, parses the reply off
 * the main thread, and hands the list and letter index back on the UI thread. The last keyword and
 * filter are kept in fields, so every reload sends both, whether it comes from a search, a filter
 * or the parent. Each finished request posts CustomerEndRefresh so the host can stop its refresh
 * spinner.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.ContactsActivity;
import com.zalnenia.winner.amodule.main.adapter.CustomListWithHeadersAdapterV2;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.CustomerResponse;
import com.zalnenia.winner.amodule.main.bean.RecyclerViewDivider;
import com.zalnenia.winner.amodule.main.bean.eventbus.CustomerEndRefresh;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CommonDialog;
import com.zalnenia.winner.views.CustomerFilterDialog;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.DisplayUtil;
import com.libs.utils.GsonUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class CustomerItemFragment extends BaseFrag implements OnQuickSideBarTouchListener, OnCustomerScroll {

    CustomListWithHeadersAdapterV2 adapter;
    QuickSideBarTipsView quickSideBarTipsView;
    QuickSideBarView quickSideBarView;
    RecyclerView recyclerView;


    /**
     * Maps each header character to the adapter position of its first customer; onLetterChanged
     * reads it, and it is replaced as a whole after each load.
     */
    HashMap<String, Integer> letters = new HashMap<>();
    CommonDialog commonDialog;
    private CustomerFilterDialog customerFilterDialog;
    /**
     * Starts empty, so the first request sends no filter fields; notifyFilter replaces it with the
     * whole new map.
     */
    private Map<String, String> filterMap;
    private EditText etSearch;
    private boolean hideVisit;
    private View vLoading;
    /**
     * The last searched text; when it is null or empty, no name parameter is sent.
     */
    private String searchKeyword;
    private RadioButton radioButton;
    private boolean needCheckbox;

    /**
     * Must be called before the view is created, because initView adds the scroll listener only if
     * one is set at that moment.
     */
    public CustomerItemFragment setOnScrollerListener(CustomFragmentV2.ScrollListener listener) {
        this.listener = listener;
        return this;
    }

    private CustomFragmentV2.ScrollListener listener;

    public CustomerItemFragment() {
        filterMap = new HashMap<>();
    }

    /**
     * The list type from the arguments, sent as the request's type field; only "0" can trigger the
     * import prompt. If no arguments were set, String.valueOf sends the text null.
     */
    String type;

    @Override
    public void initData() {

        // The first load shows the loading UI; later reloads from a search or a filter call the
        // variant that passes false.
        getCustomerList();
    }

    private void getCustomerList(boolean showLoading) {
        RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMERS_V2);
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.addParameter("name", searchKeyword);
        }
        // Each filter entry becomes a body field named by its code type, with the comma-joined
        // codes as its value.
        if (filterMap != null) {
            Set<String> keys = filterMap.keySet();
            for (String key : keys) {
                params.addBodyParameter(key, filterMap.get(key));
            }
        }
        HttpUtil.post(showLoading, params, new HttpStringResponse() {
            @Override
            public void onStart() {
                super.onStart();

            }


            @Override
            public void onFinished() {
                super.onFinished();
                // Lets CustomFragmentV2 stop its pull-to-refresh spinner once this request ends.
                EventBus.getDefault().post(new CustomerEndRefresh());

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(String result) {
                // An empty body leaves the list and side bar as they were.
                if (TextUtils.isEmpty(result))
                    return;
                // Parsing and indexing run on a new thread, and views are touched only through
                // runOnUiThread.
                new Thread(() -> {
                    LogUtil.i("Thread.currentThread().getName():" + Thread.currentThread().getName());
                    final CustomerResponse response = GsonUtil.GsonToBean(result, CustomerResponse.class);
                    // A fragment already left has no activity to post to, so the result is dropped.
                    final Activity activity = getActivity();
                    if (activity == null)
                        return;
                    // Import branch: only the type "0" list reacts to importFlag "1". It clears
                    // the list and side bar and prompts the user to import contacts.
                    if (TextUtils.equals("1", response.getImportFlag()) && "0".equals(type)) {
                        //导入
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                quickSideBarView.setLetters(new ArrayList<>());
                                adapter.setData(new ArrayList<>());
                                showCommonDialog(response.getImportPrompt());
                            }
                        });
                    } else {
                        ArrayList<Customer> customers = response.getCustomerlist();
                        ArrayList<String> letterList = new ArrayList<>();
                        int position = 0;
                        // The index is built in a new map here and swapped in on the UI thread,
                        // where the side bar reads it. When customerlist is null, the index and
                        // the adapter both keep the previous data.
                        HashMap<String, Integer> letters = new HashMap<>();
                        if (customers == null)
                            return;
                        // Example: characters A, A, B, C, C give the index {A: 0, B: 2, C: 3} and
                        // side bar letters [A, B, C]; a character that appears again later keeps
                        // its first position.
                        for (Customer customer : customers) {
                            String character = customer.getCharacter();
                            if (!letters.containsKey(character)) {
                                letters.put(character, position);
                                letterList.add(character);
                            }
                            position++;
                        }
                        activity.runOnUiThread(() -> {
                            CustomerItemFragment.this.letters = letters;
                            quickSideBarView.setLetters(letterList);
                            adapter.setData(customers);
                        });
                    }
                }).start();
            }
        });
    }

    final void showCommonDialog(String importPrompt) {

        // The dialog is created once and reused; later calls only change its text.
        if (commonDialog == null) {
            commonDialog = new CommonDialog();
            commonDialog.setPositiveButton("导入", v -> {
                ActyUtil.startActivity(getActivity(), ContactsActivity.class);
                commonDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            commonDialog.setNegativeButton("以后导入", v -> {
                commonDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
        commonDialog.setContent(importPrompt);
        // Skips showing while the dialog is already visible, so repeated loads do not stack
        // dialogs.
        if (!commonDialog.isVisible()) {
            commonDialog.show(getActivity().getFragmentManager(), "commonDialog");
        }
    }


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_custom_item;


    }

    private void getCustomerList() {
        getCustomerList(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before initView, which passes needCheckbox and hideVisit to the
        // adapter; Bundle.getBoolean returns false for a missing key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
            needCheckbox = bundle.getBoolean("needCheckbox");
            hideVisit = bundle.getBoolean("hideVisit");
        }
        initView(view);
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate:" + savedInstanceState);
    }

    private void initView(View view) {
        radioButton = view.findViewById(R.id.rb_filter);
        etSearch = view.findViewById(R.id.custom_edt_input);
        vLoading = view.findViewById(R.id.rl_loading);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Scroll state is reported only if a listener was set before this point.
        if (listener != null)
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Top means less than 5 pixels scrolled, the same test isTop uses.
                    listener.scrollTop(recyclerView.computeVerticalScrollOffset() < 5);
                }
            });
        quickSideBarView = view.findViewById(R.id.quickSideBarView);
        quickSideBarTipsView = view.findViewById(R.id.quickSideBarTipsView);
        quickSideBarView.setOnQuickSideBarTouchListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before the sticky header decoration below, which is built on it.
        adapter = new CustomListWithHeadersAdapterV2(getActivity());
        adapter.setNeedCheckbox(needCheckbox);
        adapter.setHideVisit(hideVisit);
        adapter.setNeedFootView(false);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            IMEUtils.hideInput(getActivity());
            // Clearing a non-empty box reloads with an empty keyword, so the name parameter is
            // dropped from the request.
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                notifySearch("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                notifySearch(etSearch.getText().toString());
                return true;
            }
            return false;
        });
        radioButton.setOnClickListener(v -> {
            showFilterDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL,
                DisplayUtil.dip2px(getContext(), 10), Color.parseColor("#EEEEEE")));
    }

    private void showFilterDialog() {
        // The filter dialog is built once and reused on later taps.
        if (customerFilterDialog == null) {
            customerFilterDialog = new CustomerFilterDialog();
            customerFilterDialog.setGravity(Gravity.RIGHT).setOutCancel(true).setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            customerFilterDialog.setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {
                @Override
                public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> mSelects) {
                    radioButton.setChecked(mSelects.size() != 0);
                }

                @Override
                public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> mSelects) {
                    LogUtil.i("onPositive");
                    // Same grouping as in CustomFragmentV2: codes that share a code type are
                    // joined with commas under that type.
                    Map<String, String> codesByType = new HashMap<>();
                    for (Integer index : mSelects.keySet()) {
                        CustomerFilterDialog.FilterType filterType = mSelects.get(index);
                        String joinedCodes = codesByType.get(filterType.getCode_type());
                        if (TextUtils.isEmpty(joinedCodes))
                            codesByType.put(filterType.getCode_type(), filterType.getCode());
                        else
                            codesByType.put(filterType.getCode_type(), joinedCodes + "," + filterType.getCode());
                    }
                    notifyFilter(codesByType);
                }
            });
        }
        customerFilterDialog.show(getActivity().getFragmentManager());
    }

    public static CustomerItemFragment buildFragment(String type) {
        // Passes false for needCheckbox and leaves hideVisit unset, which reads as false.
        return buildFragment(type, false);
    }

    public static CustomerItemFragment buildFragment(String type,
                                                     boolean needCheckbox) {
        CustomerItemFragment fragment = new CustomerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("needCheckbox", needCheckbox);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CustomerItemFragment buildFragment(String type,
                                                     boolean needCheckbox, boolean hideVisit) {
        CustomerItemFragment fragment = new CustomerItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("needCheckbox", needCheckbox);
        bundle.putBoolean("hideVisit", hideVisit);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加入动画效果渐显渐隐
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip is placed 100 units above the touch y.
        quickSideBarTipsView.setText(letter, position, y - 100.0F);
        //有此key则获取位置并滚动到该位置
        if (letters.containsKey(letter)) {
            recyclerView.scrollToPosition(letters.get(letter));
        }
    }

    public void notifySearch(String keyword) {
        // The keyword is kept, so later filter reloads also search by it; these reloads skip the
        // loading UI.
        searchKeyword = keyword;
        getCustomerList(false);
    }

    public void notifyFilter(Map map) {
        // Replaces the whole filter rather than merging it; later searches send this map again.
        filterMap = map;
        getCustomerList(false);
    }

    public void selectAll() {
        // These adapter calls need initView to have run first, since adapter is assigned there.
        adapter.selectAll();
    }

    public String[] getCheckedCustomer() {
        return adapter.getCheckedCustomer();
    }

    public void unSelectAll() {
        adapter.unSelectAll();
    }


    @Override
    public boolean isTop() {
        // The parent checks this while pages scroll; 5 pixels is the same threshold the scroll
        // listener uses.
        return recyclerView.computeVerticalScrollOffset() < 5;
    }
}
