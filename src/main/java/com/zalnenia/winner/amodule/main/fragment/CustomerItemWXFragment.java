/*
 * Shows one tab of a customer list, loaded by a POST request, with a letter side bar, a search box
 * and a filter dialog. onViewCreated reads the fragment arguments before initView builds the
 * adapter from them, and initData starts the first load. Search and filter only store their value
 * and reload. searchKeyword and filterMap persist between requests, so a new search keeps the
 * current filter and the reverse. Each reply is parsed and indexed on a worker thread, then the
 * letter map, side bar and adapter are swapped on the UI thread together.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.ContactsActivity;
import com.zalnenia.winner.amodule.main.adapter.CustomListWithHeadersAdapterV2WX;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.CustomerResponse;
import com.zalnenia.winner.amodule.main.bean.RecyclerViewDivider;
import com.zalnenia.winner.amodule.main.bean.eventbus.CustomerEndRefresh;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * Implements the side bar touch callbacks to jump the list and OnCustomerScroll so an owner can
 * ask whether the list is scrolled to the top.
 */
public class CustomerItemWXFragment extends BaseFrag implements OnQuickSideBarTouchListener, OnCustomerScroll {

    /**
     * Sent as the request's "type" parameter; the value "0" is also the only case in which the
     * import prompt can replace the list.
     */
    String type ;
    CustomListWithHeadersAdapterV2WX adapter;
    QuickSideBarView quickSideBarView;
    QuickSideBarTipsView quickSideBarTipsView;
    RecyclerView recyclerView;
    /**
     * Maps each initial character to the adapter position of the first customer having it; the
     * whole map is replaced after each successful load.
     */
    HashMap<String , Integer> letters = new HashMap<>();
    CommonDialog commonDialog;
    private EditText etSearch;
    private RadioButton radioButton;
    private CustomerFilterDialog customerFilterDialog;
    /**
     * Every entry is sent as an extra body parameter on each request; it starts empty and is
     * replaced as a whole by notifyFilter.
     */
    private Map<String, String> filterMap = new HashMap<>();
    /**
     * Sent as "name" only while non-empty; notifySearch("") therefore drops the search from the
     * next request.
     */
    private String searchKeyword;
    /**
     * Only has effect if set before the view is created, because initView attaches the scroll
     * callback only when this is non-null.
     */
    private CustomFragmentV2.ScrollListener listener;
    private View vLoading;
    private boolean needCheckbox;
    private boolean hideVisit;

    public static CustomerItemWXFragment buildFragment(String type) {
        return buildFragment(type, false);
    }

    /**
     * Leaves hideVisit out of the bundle, so onViewCreated reads it as false.
     */
    public static CustomerItemWXFragment buildFragment(String type, boolean needCheckbox) {
        CustomerItemWXFragment fragment = new CustomerItemWXFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("needCheckbox", needCheckbox);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CustomerItemWXFragment buildFragment(String type, boolean needCheckbox, boolean hideVisit) {
        CustomerItemWXFragment fragment = new CustomerItemWXFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putBoolean("needCheckbox", needCheckbox);
        bundle.putBoolean("hideVisit", hideVisit);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        getCustomerList();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_custom_item;
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be read before initView, which hands needCheckbox and hideVisit to
        // the new adapter.
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
            needCheckbox = arguments.getBoolean("needCheckbox");
            hideVisit = arguments.getBoolean("hideVisit");
        }
        initView(view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate:" + savedInstanceState);
    }

    private void initView(View view) {
        radioButton = view.findViewById(R.id.rb_filter);
        etSearch = view.findViewById(R.id.custom_edt_input);
        vLoading = view.findViewById(R.id.rl_loading);
        recyclerView =  view.findViewById(R.id.recyclerView);
        if (listener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Reports "at top" while the scroll offset is under 5 px, the same threshold
                    // isTop uses.
                    listener.scrollTop(recyclerView.computeVerticalScrollOffset() < 5);
                }
            });
        }
        quickSideBarView =  view.findViewById(R.id.quickSideBarView);
        quickSideBarTipsView =  view.findViewById(R.id.quickSideBarTipsView);
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        LinearLayoutManager layoutManager  = new LinearLayoutManager (getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager );
        adapter = new CustomListWithHeadersAdapterV2WX(getActivity());
        adapter.setNeedCheckbox(needCheckbox);
        adapter.setHideVisit(hideVisit);
        adapter.setNeedFootView(false);
        recyclerView.setAdapter(adapter);
        // Hides the keyboard; a reload is sent only when the box held text, so tapping cancel on
        // an empty box sends no request.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            IMEUtils.hideInput(getActivity());
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                notifySearch("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is consumed and starts a query; other actions
            // return false and keep their default handling.
            if(actionId== EditorInfo.IME_ACTION_SEARCH) {
                notifySearch(etSearch.getText().toString());
                return true;
            }
            return false;
        });
        radioButton.setOnClickListener(v -> {
            showFilterDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Draws the sticky group headers that the adapter supplies for the rows.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        // 添加分隔线
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL,
                DisplayUtil.dip2px(getContext(), 10), Color.parseColor("#EEEEEE")));
    }

    private void showFilterDialog() {
        // The dialog is built once and reused, so its listener and the user's choices carry over
        // between openings.
        if (customerFilterDialog == null) {
            customerFilterDialog = new CustomerFilterDialog();
            customerFilterDialog.setGravity(Gravity.RIGHT)
                    .setOutCancel(true)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            customerFilterDialog.setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {
                @Override
                public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> data) {
                    // The filter button stays checked while any filter choice remains after the
                    // dialog closes.
                    radioButton.setChecked(data.size() != 0);
                }

                @Override
                public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> data) {
                    LogUtil.i("onPositive");
                    // Groups the chosen codes by code type and joins codes of one type with
                    // commas; choices A and B of type T give T → "A,B". Their order follows
                    // HashMap key order, so it is not fixed.
                    Map codesByType = new HashMap();
                    for (Integer index : data.keySet()) {
                        CustomerFilterDialog.FilterType filterType =  data.get(index);
                        String joinedCodes = (String) codesByType.get(filterType.getCode_type());
                        if (TextUtils.isEmpty(joinedCodes)) {
                            codesByType.put(filterType.getCode_type(), filterType.getCode());
                        } else {
                            codesByType.put(filterType.getCode_type(), joinedCodes + "," +filterType.getCode());
                        }
                    }
                    notifyFilter(codesByType);
                }
            });
        }
        customerFilterDialog.show(getActivity().getFragmentManager());
    }

    private void getCustomerList(boolean showLoading) {
        // The request carries type, agentCode from the stored "user_account" value, the optional
        // search name, and then every filter entry.
        RequestParams requestParams=new RequestParams(HttpUrl.URL_CUSTOMERS_V2);
        requestParams.addBodyParameter("type",String.valueOf(type));
        requestParams.addBodyParameter("agentCode",SPUtil.getInstence().getString("user_account",""));
        if (!TextUtils.isEmpty(searchKeyword)) {
            //搜索关键字
            requestParams.addParameter("name", searchKeyword);
        }
        // notifyFilter accepts any map, including null, so a null filter sends no filter
        // parameters.
        if (filterMap != null) {
            Set<String> keys = filterMap.keySet();
            for (String key : keys) {
                requestParams.addBodyParameter(key, filterMap.get(key));
            }
        }
        HttpUtil.post(false, requestParams, new HttpStringResponse(){
            @Override
            public void onFinished() {
                super.onFinished();
                // Posted after every request, successful or not, so subscribers can end a
                // pull-to-refresh whatever the result.
                EventBus.getDefault().post(new CustomerEndRefresh());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                // An empty reply leaves the list, side bar and letter map as they were.
                if(TextUtils.isEmpty(result)){
                    return;
                }
                // A reply containing "<script>" is shown as a toast instead of being parsed. The
                // text between the first and the last single quote is used, so
                // "<script>alert('x')</script>" shows x. A reply without a pair of single quotes
                // is shown whole.
                if (result.contains("<script>")) {
                    int start = result.indexOf("'") + 1, end = result.lastIndexOf("'");
                    ToastUtil.toastLong(end >= start ? result.substring(start, end) : result);
                } else {
                    //放在子线程处理
                    new Thread(() -> {
                        LogUtil.i("Thread.currentThread().getName():" + Thread.currentThread().getName());
                        CustomerResponse response = GsonUtil.GsonToBean(result, CustomerResponse.class);
                        // A fragment already left has no activity to post to, so the result is
                        // dropped.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // When the server flags an import for type "0", the list and side bar are
                        // cleared and the server's prompt is shown instead of customers.
                        if (TextUtils.equals("1", response.getImportFlag())&&"0".equals(type)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    quickSideBarView.setLetters(new ArrayList<>());
                                    adapter.setData(new ArrayList<>());
                                    showCommonDialog(response.getImportPrompt());
                                }
                            });
                            return;
                        }
                        ArrayList<Customer> customers = response.getCustomerlist();
                        ArrayList<String> letterList = new ArrayList<String>();
                        // Built in a new map and swapped in on the UI thread, where the side bar
                        // reads it.
                        HashMap<String, Integer> letters = new HashMap<>();
                        int position = 0;
                        // With no customer list, the views and the index are left as they were.
                        if (customers == null) {
                            return;
                        }
                        // Records the first position of each new character; characters A, A, B
                        // give letters {A:0, B:2} and a side bar of [A, B]. A character that
                        // reappears later keeps its first position.
                        for (Iterator<Customer> iter = customers.iterator(); iter.hasNext(); ) {
                            Customer customer = iter.next();
                            String character = customer.getCharacter();
                            if (!letters.containsKey(character)) {
                                letters.put(character, position);
                                letterList.add(character);
                            }
                            position ++;
                        }
                        activity.runOnUiThread(() -> {
                            // The map, side bar and adapter are updated in one UI-thread step, so
                            // a side bar touch never sees a map from another load.
                            CustomerItemWXFragment.this.letters = letters;
                            quickSideBarView.setLetters(letterList);
                            adapter.setData(customers);
                        });
                    }).start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void getCustomerList() {
        getCustomerList(true);
    }

    /**
     * One dialog is created and kept; each call only replaces its text, and it is shown only when
     * not already visible, so repeated prompts do not stack.
     */
    final void showCommonDialog(String content) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog();
            commonDialog.setPositiveButton("导入", v -> {
                // Importing opens the contacts screen and closes the prompt; "以后导入" only closes
                // it.
                ActyUtil.startActivity(getActivity(), ContactsActivity.class);
                commonDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            commonDialog.setNegativeButton("以后导入", v -> {
                commonDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        commonDialog.setContent(content);
        if (!commonDialog.isVisible()) {
            commonDialog.show(getActivity().getFragmentManager(), "commonDialog");
        }
    }

    @Override
    public void onLetterChanged(final String letter, int position, float y) {
        // The tip bubble is drawn 100 px above the touch point.
        quickSideBarTipsView.setText(letter, position, y - 100);
        // A letter with no customers in the current map moves the tip but does not scroll the
        // list.
        if(letters.containsKey(letter)){
            recyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip is shown only while the side bar is being touched.
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Public so an owner can push a search; the current filter is kept and the list reloads.
     */
    public void notifySearch(String searchKeyword){
        this.searchKeyword = searchKeyword;
        getCustomerList(false);
    }

    /**
     * Replaces the whole filter and reloads; the current search keyword is kept.
     */
    public void notifyFilter(Map filterMap){
        this.filterMap = filterMap;
        getCustomerList(false);
    }



    /**
     * Returns this for chaining; it must be called before the view is created to take effect.
     */
    public CustomerItemWXFragment setOnScrollerListener(CustomFragmentV2.ScrollListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * These three pass through to the adapter, which exists only after initView has run.
     */
    public void selectAll(){
        adapter.selectAll();
    }
    public void unSelectAll(){
        adapter.unSelectAll();
    }
    public String[] getCheckedCustomer(){
        return adapter.getCheckedCustomer();
    }

    @Override
    public boolean isTop() {
        // Uses the same under-5 px offset as the scroll callback, so both report "top" the same
        // way.
        return recyclerView.computeVerticalScrollOffset() < 5;
    }
}
