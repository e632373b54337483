/*
 * Shows the talent list for the signed-in account with sticky headers, a letter side bar for
 * jumping, a keyword box and a filter dialog. Every reload goes through getCustomerList, which
 * posts the account code plus the current keyword and filter fields. notifySearch, notifyFilter,
 * the cancel button and a RefreshEvent with code 1 each change that state and reload. On success a
 * background thread maps each letter to its first row, then the UI thread swaps in that map, the
 * side-bar letters and the adapter data. Scroll position is reported to an optional listener and
 * through isTop.
 */
package com.zalnenia.winner.amodule.main.fragment;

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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.adapter.TalentWithHeadersAdapter;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.RecyclerViewDivider;
import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CustomerFilterDialog;
import com.libs.base.BaseFrag;
import com.libs.http.HttpUtil;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.DisplayUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class TalentItemFragment extends BaseFrag implements OnQuickSideBarTouchListener, OnCustomerScroll {
    /**
     * Letter to the adapter position of its first talent; read by onLetterChanged and replaced
     * whole after each load.
     */
    HashMap<String, Integer> letters = new HashMap<>();
    QuickSideBarView quickSideBarView;
    RecyclerView recyclerView;
    QuickSideBarTipsView quickSideBarTipsView;
    private TalentWithHeadersAdapter adapter;
    private CustomerFilterDialog customerFilterDialog;
    private String searchKeyword;
    private RadioButton radioButton;
    /**
     * Filter field name to comma-joined codes; each entry becomes a body parameter on every load
     * until notifyFilter replaces the map.
     */
    private Map<String,String> filterMap = new HashMap<>();
    private EditText etSearch;
    /**
     * Only takes effect if set before onViewCreated, since initView attaches the scroll listener
     * only when this is non-null.
     */
    private CustomFragmentV2.ScrollListener listener;
    private View vLoading;
    private String agentCode;
    /**
     * Read from the arguments in onViewCreated and handed to the adapter through setNeedCheckbox.
     */
    private boolean needCheckbox;

    public TalentItemFragment setOnScrollerListener(CustomFragmentV2.ScrollListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * 使用该方法生成带参数的fragment
     */
    public static TalentItemFragment buildFragment(boolean needCheckbox){
        TalentItemFragment fragment = new TalentItemFragment();
        final Bundle args = new Bundle();
        // Kept in the arguments Bundle so the value survives the system recreating the fragment
        // through its no-argument constructor.
        args.putBoolean("needCheckbox", needCheckbox);
        fragment.setArguments(args);
        return fragment;
    }

    public static TalentItemFragment buildFragment(){
        return buildFragment(false);
    }



    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_custom_item;
    }

    @Override
    protected void initImmersionBar() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 在onViewCreated方法中来获取fragment中的参数
        Bundle arguments = getArguments();
        if (arguments != null){
            // A missing key reads as false, the same as the no-argument buildFragment.
            needCheckbox = arguments.getBoolean("needCheckbox");
        }
        initView(view);
        // Registered with the view and unregistered in onDestroyView, so refresh events only
        // arrive while the list views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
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
        if (listener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // An offset under 5 pixels counts as at the top; isTop uses the same
                    // threshold.
                    listener.scrollTop(recyclerView.computeVerticalScrollOffset()<5);
                }
            });
        }
        quickSideBarView = view.findViewById(R.id.quickSideBarView);
        quickSideBarTipsView = view.findViewById(R.id.quickSideBarTipsView);
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TalentWithHeadersAdapter(getActivity());
        adapter.setNeedCheckbox(needCheckbox);
        adapter.setNeedFootView(false);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            IMEUtils.hideInput(getActivity());
            // Reloads only when there was a keyword to clear, so an already empty box sends no
            // request.
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                // An empty keyword makes getCustomerList omit the name parameter, so the
                // unfiltered-by-name list comes back.
                notifySearch("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                notifySearch(etSearch.getText().toString());
                IMEUtils.hideInput(getActivity());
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
        recyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, DisplayUtil.dip2px(getContext(),10f),
                Color.parseColor("#EEEEEE")));
    }

    @Override
    public void initData() {
        agentCode = SPUtil.getInstence().getString("user_account","");
        getCustomerList();
    }

    /**
     * cache true lets a cached response be shown through onCache; every call in this class passes
     * false.
     */
    private void getCustomerList(boolean cache){
        RequestParams params = new RequestParams(HttpUrl.URL_TALENT_LIST);
        params.addBodyParameter("agentCode", agentCode);
        // name is added only for a non-empty keyword, via addParameter rather than
        // addBodyParameter.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.addParameter ("name", searchKeyword);
        }
        if (filterMap != null) {
            // Each filter field becomes its own body parameter, e.g. {"t" = "1,2"} sends t with
            // the value 1,2.
            for (String key:filterMap.keySet()){
                params.addBodyParameter (key, filterMap.get (key));
            }
        }
        HttpUtil.postCache(params,new Callback.CacheCallback<ResponseBean<List<Customer>>>(){
            @Override
            public void onSuccess(ResponseBean<List<Customer>> result) {
                // A null response, cached or from the network, carries nothing to show, so it is
                // ignored.
                if (result == null) return;
                // build the side-bar letter index off the main thread
                new Thread(() -> {
                    ArrayList<Customer> customers = (ArrayList<Customer>) result.getData ();
                    ArrayList<String> letterList = new ArrayList<>();
                    // Built in a new map and swapped in on the UI thread, where the side bar reads
                    // it.
                    HashMap<String, Integer> letters = new HashMap<>();
                    // A null list returns before any view or the index is touched.
                    if (customers == null) return;
                    // Each talent's character is recorded once, at its first position: characters
                    // A, A, B, C give letters {A=0, B=2, C=3} and side-bar letters [A, B, C], in
                    // order of first appearance.
                    int position = 0;
                    for (Customer customer : customers) {
                        String character = customer.getCharacter();
                        if (!letters.containsKey(character)) {
                            letters.put(character, position);
                            letterList.add(character);
                        }
                        ++position;
                    }

                    // getActivity() returns null once the fragment is detached; the catch then
                    // drops the result instead of letting the worker thread crash.
                    try {
                        getActivity ().runOnUiThread (() -> {
                            // The index, side-bar letters and adapter data are replaced together
                            // on the UI thread so the stored positions match the rows the adapter
                            // holds.
                            TalentItemFragment.this.letters = letters;
                            quickSideBarView.setLetters(letterList);
                            adapter.setData (customers);
                        });
                    } catch (Exception e) {
                    }
                }).start();
            }

            // Errors, cancellation and completion need no handling here; the previous list stays
            // shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(ResponseBean<List<Customer>> result) {
                // Returning true accepts the cached result; otherwise the cache is declined.
                if (cache && result != null){
                    onSuccess(result);
                    return true;
                }
                return false;
            }

        });
    }

    private void getCustomerList(){
        getCustomerList(false);
    }

    private void showFilterDialog() {
        // Built once and reused, so later opens skip this setup; its URL keeps the agentCode
        // present at the first opening.
        if (customerFilterDialog == null) {
            customerFilterDialog = new CustomerFilterDialog();
            customerFilterDialog.setGravity(Gravity.RIGHT)
                    .setOutCancel(true)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            customerFilterDialog.setUrl(HttpUrl.URL_TALENT_FILTER + "?agentCode=" + agentCode);
            customerFilterDialog.setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {
                @Override
                public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> clickedItems) {
                    // Marks the filter button checked while any item is selected.
                    radioButton.setChecked(clickedItems.size() != 0);
                }

                @Override
                public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> clickedItems) {
                    LogUtil.i("onPositive");
                    Map<String, String> codesByType = new HashMap<>();

                    // Groups selected codes by code type and joins each group with commas:
                    // selections (t,1), (t,2), (s,9) give {t="1,2", s="9"}; the order within a
                    // group follows the map's key iteration.
                    for (Integer index : clickedItems.keySet()) {
                        CustomerFilterDialog.FilterType filterType = clickedItems.get(index);

                        String joinedCodes = codesByType.get(filterType.getCode_type());
                        if (TextUtils.isEmpty(joinedCodes)) {
                            codesByType.put(filterType.getCode_type(), filterType.getCode());
                        } else {
                            codesByType.put(filterType.getCode_type(), joinedCodes + "," + filterType.getCode());
                        }
                    }

                    notifyFilter(codesByType);
                }
            });
        }
        customerFilterDialog.show(getActivity().getFragmentManager());
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // The tip is drawn 100 pixels above the touch point.
        quickSideBarTipsView.setText(letter, position, y - 100);
        //有此key则获取位置并滚动到该位置
        if (letters.containsKey(letter)) {
            // A letter with no talents leaves the list where it is.
            recyclerView.scrollToPosition(letters.get(letter));
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    public void notifySearch(String keyword){
        searchKeyword = keyword;
        getCustomerList();
    }
    public void notifyFilter(Map map){
        // Replaces the whole filter, so confirming with nothing selected sends no filter fields.
        filterMap = map;
        getCustomerList();
    }


    /**
     * Selection state lives in the adapter; these three methods only forward to it.
     */
    public void selectAll(){
        adapter.selectAll();
    }

    public String[] getCheckedCustomer(){
       return adapter.getCheckedCustomer();
    }

    public void unSelectAll(){
        adapter.unSelectAll();
    }

    @Override
    public boolean isTop() {
        return recyclerView.computeVerticalScrollOffset()<5;
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event){
        // Code 1 is this list's refresh; other codes are ignored here.
        if (event.getRefresh () == 1)getCustomerList();
    }
}
