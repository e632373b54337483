/*
 * Shows the agent's customers grouped by star level in an expandable list, loading them from the
 * server and reloading when the search keyword or filter changes. Each load posts the agent
 * account, the keyword and the current filter codes, parses the groups on a background thread, and
 * swaps them into mList on the UI thread. The adapter then draws group headers and customer rows,
 * with actions for calling, visiting, portrait and detail pages. An optional scroll listener is
 * told whether the list is at its top, and it must be set before the view is built.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.CustomerLabelChangeActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.CustomerV2;
import com.zalnenia.winner.amodule.main.bean.eventbus.CustomerEndRefresh;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.IMEUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.views.CustomerFilterDialog;
import com.zalnenia.winner.views.recyclerview.ExpandableAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.base.BaseFrag;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.GsonUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * isTop reports the same at-top state that the scroll listener receives, so a host can ask as well
 * as be told.
 */
public class CustomerLabelFragment extends BaseFrag implements OnCustomerScroll {
    RecyclerView mRecyclerView;
    View vLoading;
    ExpandableAdapter<CustomerV2> mAdapter;
    /**
     * Backs the adapter directly. Loads clear and refill this same list instead of replacing it,
     * so notifyDataSetChanged is enough.
     */
    List<CustomerV2> mList = new ArrayList<>();
    private EditText etSearch;
    private CustomerFilterDialog customerFilterDialog;

    private RadioButton radioButton;

    /**
     * Maps code_type to comma-joined codes, as built in the filter dialog's onPositive. Every
     * entry is sent as a body parameter on each load.
     */
    private Map<String, String> filterMap = new HashMap<>();
    private String searchKeyword;
    /**
     * Only consulted in initView, so it has to be set through setOnScrollerListener before the
     * view is created.
     */
    private CustomFragmentV2.ScrollListener listener;
    View stickView;

    TreeSet<Integer> parentList = new TreeSet<>();

    @Override
    protected void initImmersionBar() {

    }

    @Override
    public void initData() {
        // The first load shows the progress indicator. Search and filter reloads pass false
        // instead.
        getCustomerList(true);
    }

    private void getCustomerList(boolean showProgress) {

        // Base time for the three timing logs: start, server reply and data applied.
        final long startTime = System.currentTimeMillis();
        RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMERS_V2);
        params.addBodyParameter("type", "2");//肯定传
        params.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        // The name parameter is added only for a non-empty keyword, so notifySearch("") drops the
        // name condition.
        if (!TextUtils.isEmpty(searchKeyword)) {
            params.addParameter("name", searchKeyword);
        }

        // The null check lets notifyFilter be given null, which sends no filter codes.
        if (filterMap != null) {
            for (String key : filterMap.keySet()) {
                params.addBodyParameter(key, filterMap.get(key));
            }
        }
        HttpUtil.post(showProgress, params, new HttpStringResponse() {
            @Override
            public void onFinished() {
                // This hides the loader and announces the end of the load as soon as the request
                // finishes. The background parse in onSuccess may still be running and apply the
                // list afterwards.
                vLoading.setVisibility(View.GONE);
                EventBus.getDefault().post(new CustomerEndRefresh());
                super.onFinished();
            }

            @Override
            public void onStart() {
                LogUtil.i("onStart:"+(System.currentTimeMillis()-startTime));
                super.onStart();
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.i("服务器返回:"+(System.currentTimeMillis()-startTime));
                // An empty reply leaves the current list untouched.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // Parsing runs off the main thread. The adapter's list is refilled and notified on
                // the UI thread, hence runOnUiThread; a fragment already left drops the result.
                new Thread(() -> {

                    try {
                        // The reply is expected as an object whose customerlist array holds one
                        // entry per level, each with remarks, star_leve and customers.
                        JSONArray array = new JSONObject(response).getJSONArray("customerlist");
                        List<CustomerV2> groups = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CustomerV2 parent = new CustomerV2();
                            parent.setRemarks(object.getString("remarks"));
                            parent.setcType(1);
                            parent.setStar_leve(object.getString("star_leve"));
                            // org.json getString turns a nested array into its JSON text and a
                            // JSON null into the text "null". That is why "null" is checked before
                            // the text goes to Gson.
                            String customerList = object.getString("customers");
                            if (!TextUtils.isEmpty(customerList)&&!"null".equals(customerList)) {
                                List<CustomerV2> childList = GsonUtil.jsonToList(customerList, CustomerV2.class);
                                parent.setChildList(childList);
                            }
                          // A group with no customers is still added, keeping its header with no
                          // child rows.
                          groups.add(parent);
                        }

                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                mList.clear();
                                mList.addAll(groups);
                                mAdapter.notifyDataSetChanged();
                            });
                        }
                        LogUtil.i("处理完数据:"+(System.currentTimeMillis()-startTime));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }).start();


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ex.printStackTrace();
            }
        });
    }

    /**
     * Same as getCustomerList(true).
     */
    private void getCustomerList() {
        getCustomerList(true);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_customer_label;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }
    /**
     * Stores the keyword for later loads as well, so filter changes keep the current search.
     */
    public void notifySearch(String keyword) {
        this.searchKeyword=keyword;
        getCustomerList(false);
    }

    /**
     * Replaces the whole filter map rather than merging, then reloads without the progress
     * indicator.
     */
    public void notifyFilter(Map<String, String> filterMap) {
        this.filterMap=filterMap;
        getCustomerList(false);

    }

    public void initView(View rootView) {

        radioButton = rootView.findViewById(R.id.rb_filter);
        etSearch = rootView.findViewById(R.id.custom_edt_input);


        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        vLoading = rootView.findViewById(R.id.rl_loading);
        stickView = rootView.findViewById(R.id.layout_stick);

        // Hides the keyboard, and only clears and reloads when there was text. Tapping cancel on
        // an empty box sends no request.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            IMEUtils.hideInput(getActivity());
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                etSearch.setText("");
                notifySearch("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Only the IME search action triggers a load and is consumed. Other actions return false
        // so the default handling runs.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                notifySearch(etSearch.getText().toString());

                return true;
            }
            return false;
        });
        radioButton.setOnClickListener(view -> {
            showFilterDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Both listeners are attached only when a scroll listener was set before this point.
        // Setting it later has no effect on this view.
        if (listener!=null){
            // Returning false leaves fling handling to RecyclerView's default behaviour.
            mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    return false;
                }
            });
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Reports the top whenever the vertical offset is under 5 px, the same
                    // threshold isTop uses.
                    listener.scrollTop(recyclerView.computeVerticalScrollOffset()<5);
                }
            });
        }

        mAdapter = new ExpandableAdapter<CustomerV2>(getActivity(),mList) {


            @Override
            protected void convertParent(ViewHolder holder, CustomerV2 group, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow animation is given the expanded state as it was before
                        // triggerExpand runs.
                        onExpansionToggled(group.isExpanded(),holder.getView(R.id.iv_arrow));
                        triggerExpand(group,position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // star_leve must parse as an integer here. The header shows it minus one, so "3"
                // displays 2.
                holder.setText(R.id.tv_star_level,String.valueOf(Integer.parseInt(group.getStar_leve())-1));
                holder.setText(R.id.tv_star_title,group.getRemarks());
                // On rebind the arrow is set straight to the end angle onExpansionToggled animates
                // to: 270 when expanded, 90 when collapsed.
                if (group.isExpanded()){
                    holder.getView(R.id.iv_arrow).setRotation(270);
                }else {
                    holder.getView(R.id.iv_arrow).setRotation(90);
                }
                holder.setOnClickListener(R.id.tv_import, new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        // Passes the group's raw star_leve as customerLevel, not the decremented
                        // number shown in the header.
                        ActyUtil.startActivity(CustomerLabelFragment.this.getContext(), CustomerLabelChangeActivity.class
                                ,"customerLevel",group.getStar_leve());
                    }
                });
            }

            @Override
            protected void convertChild(ViewHolder holder, CustomerV2 item, int position) {
                String name = item.getName();
                holder.setText(R.id.custom_tv_name, name);
                // The avatar shows the first character upper-cased, e.g. "li" gives "L". An empty
                // name shows nothing.
                holder.setText(R.id.custom_tv_photo, TextUtils.isEmpty(name) ? "" : item.getName().substring(0, 1).toUpperCase());
                if (TextUtils.isEmpty(item.getSex())) {
                    holder.setText(R.id.tv_sex, "");
                } else {
                    // "0" shows 男 and any other non-empty code shows 女.
                    holder.setText(R.id.tv_sex, item.getSex().equals("0") ? "男" : "女");
                }
                String birthday = item.getBirthday();
                holder.setText(R.id.custom_tv_age, TextUtils.isEmpty(birthday) ? "" : String.format("%s岁", StringUtil.getAge(birthday)));
                String marriage = item.getMarriage();
                // Codes other than 0 and 1 are shown as received.
                holder.setText(R.id.custom_tv_marry, TextUtils.isEmpty(marriage) ? "" : "0".equals(marriage) ? "未婚" :
                        "1".equals(marriage) ? "已婚" : marriage);//0未婚 1已婚
                TextView viewLevel = holder.getView(R.id.tv_star_level);
                // Empty, "1" and "2" all show D, and 3 to 8 climb through C, B, A, G, V and SV.
                // Any other value leaves whatever text the recycled view already held.
                if (TextUtils.isEmpty(item.getStar_leve())) {
                    viewLevel.setText("D");
                    viewLevel.setVisibility(View.VISIBLE);
                } else {
                    String level = item.getStar_leve();
                    if ("1".equals(level) || "2".equals(level)) {
                        viewLevel.setText("D");
                    } else if ("3".equals(level)) {
                        viewLevel.setText("C");
                    } else if ("4".equals(level)) {
                        viewLevel.setText("B");
                    } else if ("5".equals(level)) {
                        viewLevel.setText("A");
                    } else if ("6".equals(level)) {
                        viewLevel.setText("G");
                    } else if ("7".equals(level)) {
                        viewLevel.setText("V");
                    } else if ("8".equals(level)) {
                        viewLevel.setText("SV");
                    }
                    viewLevel.setVisibility(View.VISIBLE);

                }

                View call = holder.getView(R.id.custom_iv_tell);
                View visit = holder.getView(R.id.custom_iv_visit);
                View img_portrait = holder.getView(R.id.custom_iv_portrait);
                View img_fire = holder.getView(R.id.custom_iv_fire);

                // Both icons appear only for the exact string "1". Anything else, including null,
                // hides them.
                img_fire.setVisibility(TextUtils.equals("1", item.getFireFlag()) ? View.VISIBLE : View.GONE);
                img_portrait.setVisibility(TextUtils.equals("1", item.getDeal()) ? View.VISIBLE : View.GONE);
                img_portrait.setOnClickListener(view -> {
                    // The portrait URL query is built from the logged-in account plus the
                    // customer's mobile, id and ID number.
                    ActyUtil.startActivity(CustomerLabelFragment.this.getContext(), MainWebActivity.class,
                            "url", HttpUrl.CUSTOMER_PROTRAIT +
                                    "?agentNo=" + SPUtil.getInstence().getString("user_account", "") +
                                    "&phoneNo=" + item.getMobile() +
                                    "&id=" + item.getId() +
                                    "&idNo=" + item.getIdno());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                call.setOnClickListener(view -> {
                    // The call goes through a confirm dialog. On submit, the call is recorded
                    // first and then the dialer is opened with the number.
                    ZCommDlg dialog = new ZCommDlg(CustomerLabelFragment.this.getContext());
                    dialog.setMessage("拨打:" + item.getMobile());
                    dialog.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                        @Override
                        public boolean submit() {
                            recordCall(item);
                            Intent intent;    //获取系统拨号界面，注意不是直接拨打电话
                            intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + item.getMobile()));
                            CustomerLabelFragment.this.getContext().startActivity(intent);
                            return false;
                        }
                    });
                    dialog.show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
                holder.setOnClickListener(R.id.custom_tv_photo, new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {

                    }
                });

                visit.setOnClickListener(view -> {
                    ActyUtil.startActivity(CustomerLabelFragment.this.getContext(), MainWebActivity.class, "url", HttpUrl.VISIT_CREATE +
                            "?agentCode=" + SPUtil.getInstence().getString("user_account", "") +
                            "&customerId=" + item.getId() +
                            "&customerName=" + item.getName());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });

                // One listener is shared by the info block and the avatar. It opens the detail
                // page for a result with request code 1, which requires the fragment's context to
                // be an Activity.
                View.OnClickListener click = (View view) -> {
                    ActyUtil.startActivityForResult(((Activity) CustomerLabelFragment.this.getContext()), MainWebActivity.class, 1, "url", HttpUrl.URL_CUSTOMERDEATIL_V2 + "?id=" + item.getId());
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                };
                View ll_info = holder.getView(R.id.ll_info);
                TextView tv_img_photo = holder.getView(R.id.custom_tv_photo);
                ll_info.setOnClickListener(click);
                tv_img_photo.setOnClickListener(click);

            }
        }
                .addParentItem(R.layout.item_customer_label_title)
                .addChildItem(R.layout.item_main_customer_v2);
        // Attaching the adapter before the layout manager is fine, since the list is not laid out
        // until both are set.
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
    public void setMaxFlingVelocity(RecyclerView recyclerView, int maxVelocity) {

        try {

            Field field = recyclerView.getClass().getDeclaredField("mMaxFlingVelocity");

            field.setAccessible(true);

            field.set(recyclerView, maxVelocity);

        } catch (Exception e) {

        }
    }

    private void showFilterDialog() {
        // The dialog is created once and reused on later taps. Its listener is bound only at
        // creation.
        if (null == customerFilterDialog) {

            customerFilterDialog = new CustomerFilterDialog();
            customerFilterDialog.setGravity(Gravity.RIGHT).setOutCancel(true).setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            customerFilterDialog.setBtnClickListener(new CustomerFilterDialog.BtnClickListener() {

                @Override
                public void onPositive(HashMap<Integer, CustomerFilterDialog.FilterType> map) {
                    LogUtil.i("onPositive");
                    // Selections are grouped by code_type into comma-joined codes. For example,
                    // type a with codes 1 and 2 plus type b with code 3 gives {a: "1,2", b: "3"}.
                    // The join order follows the HashMap's iteration order.
                    Map<String, String> codesByType = new HashMap<>();
                    for (Integer index : map.keySet()) {

                        CustomerFilterDialog.FilterType filterType = map.get(index);
                        String key = filterType.getCode_type();
                        String joinedCodes = codesByType.get(key);
                        if (TextUtils.isEmpty(joinedCodes)) {
                            codesByType.put(filterType.getCode_type(), filterType.getCode());
                        } else {
                            codesByType.put(filterType.getCode_type(), joinedCodes + "," + filterType.getCode());
                        }

                    }
                    notifyFilter(codesByType);
                }

                @Override
                public void onDismiss(HashMap<Integer, CustomerFilterDialog.FilterType> map) {
                    // The filter button stays checked while any selection remains when the dialog
                    // closes.
                    radioButton.setChecked(map.size()!=0);
                }
            });
        }
        // Shown with the hosting Activity's framework FragmentManager, so getActivity must not be
        // null here.
        customerFilterDialog.show(getActivity().getFragmentManager());

    }
    private void updateStick(int position) {
        if ( stickView.getVisibility()==View.GONE){
            stickView.setVisibility(View.VISIBLE);
        }
        TextView tvTitle=stickView.findViewById(R.id.tv_star_title);
        tvTitle.setText(mList.get(position).getRemarks());
        LogUtil.i("更新=======");
        for (Integer i:parentList){
            LogUtil.i(i+"");
        }
    }
    final void recordCall(final Customer customer) {

        // Logs the call with the customer's own agent code, id, name and mobile. None of the
        // callbacks look at the outcome, so a failure is silent and does not block dialling.
        RequestParams requestParams = new RequestParams(HttpUrl.URL_CUSTOMER_CALL);
        requestParams.addBodyParameter("agentCode", customer.getAngentCode());
        requestParams.addBodyParameter("customerId", customer.getId());
        requestParams.addBodyParameter("name", customer.getName());
        requestParams.addBodyParameter("phone", customer.getMobile());

        HttpUtil.post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Turns the arrow in 300 ms between 90° and 270°. It runs from 270° to 90° when the group was
     * expanded and the other way when collapsed.
     */
    public void onExpansionToggled(boolean expanded,View v) {
        float from;
        float to;
        if (expanded){
                from=270f;
                to=90f;
            }else {
                from=90f;
                to=270f;
            }
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ROTATION, from, to);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Returns this so it can be chained when the fragment is created, before its view exists.
     */
    public CustomerLabelFragment setOnScrollerListener(CustomFragmentV2.ScrollListener listener) {
        this.listener=listener;
        return this;
    }

    @Override
    public boolean isTop() {
        // Needs initView to have run, since mRecyclerView is only assigned there.
        return mRecyclerView.computeVerticalScrollOffset()<5;
    }
}
