/*
 * Shows a right-aligned filter dialog whose grid lists customer categories, each a full-width
 * title followed by checkable child options, and reports the chosen options to a listener.
 * initSingle hands out one shared instance. onStart calls initType, which posts to the filter URL,
 * flattens the JSON groups into mTypeList and refreshes the adapter built in onViewCreated.
 * Checkbox taps write into checkedMap, keyed by list position. Reset clears that map, while
 * confirm and dismissal pass the same map to BtnClickListener. Because the instance is shared, the
 * loaded list and the selections persist between showings.
 */
package com.zalnenia.winner.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.MultiItemTypeAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.http.HttpUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class CustomerFilterDialog extends BaseDialogFragment {

    /**
     * Shared instance created by initSingle; setBtnClickListener also returns it.
     */
    private static CustomerFilterDialog customerFilterDialog;
    /**
     * Optional endpoint set through setUrl; initType falls back to HttpUrl.URL_FILTER_TYPE when it
     * is null or empty.
     */
    private String url;

    @Override
    public void onResume() {
        super.onResume();
        // Sets the window to the full screen height in pixels with content width; the factor is 1,
        // so a 1920 px tall display gives a 1920 px dialog. This runs on every resume, after the
        // base class setup.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int dialogHeight = (int) (screenHeight * 1f);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dialogHeight);
    }

    @Override
    public void convertView(final ViewHolder holder, final BaseDialogFragment dialog) {
        mRecyclerView = holder.getView(R.id.recycler_view);
        // Confirm closes the dialog and then hands checkedMap itself, not a copy, to onPositive;
        // the onDismiss override below reports that same map as well.
        holder.setOnClickListener(R.id.btn_confirm, (view) -> {
            dismiss();
            if (btnClickListener != null)
                btnClickListener.onPositive(checkedMap);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });
        // Reset empties the selections and rebinds every row, so each child checkbox reads
        // unchecked from the now empty map.
        holder.setOnClickListener(R.id.btn_reset, (view) -> {
            checkedMap.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the current selections on any dismissal, including the one started by confirm.
        if (btnClickListener != null)
            btnClickListener.onDismiss(checkedMap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps mTypeList itself, so the later refill in initType shows up through
        // notifyDataSetChanged without a new adapter.
        MultiItemTypeAdapter mAdapter = new MultiItemTypeAdapter<>(App.APP_CONTEXT, mTypeList);
        // Title rows are entries whose parent_code is null or empty, which initType sets for each
        // group.
        mAdapter.addItemViewDelegate(new ItemViewDelegate<FilterType>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_customer_filter_title;
            }

            @Override
            public boolean isForViewType(FilterType item, int position) {
                return TextUtils.isEmpty(mTypeList.get(position).getParent_code());
            }

            @Override
            public void convert(ViewHolder holder, FilterType filterType, int position) {
                holder.setText(R.id.tv_title, filterType.getCode_label());
            }
        });
        // Child rows are every entry that has a parent_code, so the two delegates split the list
        // with no overlap.
        mAdapter.addItemViewDelegate(new ItemViewDelegate<FilterType>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_customer_filter_child;
            }

            @Override
            public boolean isForViewType(FilterType item, int position) {
                return !TextUtils.isEmpty(mTypeList.get(position).getParent_code());
            }

            @Override
            public void convert(ViewHolder holder, FilterType filterType, int position) {
                CheckBox cb_child = holder.getView(R.id.cb_child);
                cb_child.setText(filterType.getCode_label());
                // Checked state comes from the map, keyed by position, so a recycled row shows the
                // state of the item it now holds. The old row's listener goes first, so setting the
                // state does not change the entry of the position the row held before.
                holder.setOnCheckedChangeListener(R.id.cb_child, null);
                holder.setChecked(R.id.cb_child, checkedMap.get(position) != null);
                holder.setOnCheckedChangeListener(R.id.cb_child, (buttonView, isChecked) -> {
                    if (isChecked)
                        checkedMap.put(position, filterType);
                    else
                        checkedMap.remove(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                });
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Six spans per row: titles take all six and children take two each, so children sit three
        // to a row. For example, a group with five options fills one row of three and one row of
        // two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getDialog().getContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (TextUtils.isEmpty(mTypeList.get(position).getParent_code()))
                    return 6;
                else
                    return mTypeList.get(position).getCode_label().length() <= 4 ? 2 : 2;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Flat list of titles and their children in display order; adapter positions index into it and
     * serve as the keys of checkedMap.
     */
    List<FilterType> mTypeList = new ArrayList<>();
    /**
     * Selected child entries keyed by adapter position; the positions stay valid because initType
     * refills the list only while it is empty.
     */
    private HashMap<Integer, FilterType> checkedMap = new HashMap<>();
    RecyclerView mRecyclerView;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; initType itself skips the request once a load has succeeded.
        initType();
    }

    private void initType() {
        // An earlier successful load left entries here, so no new request is made. A failed or
        // empty load leaves the list empty, and the request is retried on the next start.
        if (mTypeList.size() > 0) return;
        if (TextUtils.isEmpty(url))
            url = HttpUrl.URL_FILTER_TYPE;
        // The parsing below turns each group into its title row followed by its "dicts" children;
        // for example, a group with two dicts becomes [group, child1, child2].
        HttpUtil.post(false, new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Rows are collected in a separate list and swapped in only after the whole
                    // response parses, so a JSONException leaves mTypeList as it was.
                    List<FilterType> filterTypes=new ArrayList<>();
                    JSONArray jsonArray_all = new JSONObject(result).getJSONArray("customerType");
                    for (int i = 0; i < jsonArray_all.length(); i++) {
                        FilterType filterType=new FilterType();
                        JSONObject fObject = (JSONObject) jsonArray_all.get(i);
                        filterType.setCode(fObject.getString("code"));
                        filterType.setCode_label(fObject.getString("code_label"));
                        filterType.setCode_type(fObject.getString("code_type"));
                        filterType.setId(fObject.getString("id"));
                        // A null parent_code marks this entry as a title for the view-type checks
                        // and the span lookup.
                        filterType.setParent_code(null);
                        filterTypes.add(filterType);
                        JSONArray jsonArray_child = fObject.getJSONArray("dicts");
                        for (int ii = 0; ii < jsonArray_child.length(); ii++) {
                            FilterType filterType_children = new FilterType();
                            JSONObject cObject = (JSONObject) jsonArray_child.get(ii);
                            filterType_children.setCode(cObject.getString("code"));
                            filterType_children.setCode_label(cObject.getString("code_label"));
                            filterType_children.setCode_type(cObject.getString("code_type"));
                            filterType_children.setId(cObject.getString("id"));
                            filterType_children.setParent_code(cObject.getString("parent_code"));
                            filterTypes.add(filterType_children);
                        }
                    }
                    mTypeList.clear();
                    mTypeList.addAll(filterTypes);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public int initTheme() {
        return R.style.voice_dialog_fragment;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_customer_filter;
    }


    /**
     * Returns the static instance created by initSingle, so chained calls act on that shared
     * dialog.
     */
    public CustomerFilterDialog setBtnClickListener(BtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
        return customerFilterDialog;
    }

    BtnClickListener btnClickListener;

    /**
     * Both callbacks receive the live checkedMap, whose values are the selected FilterType entries
     * and whose keys are list positions.
     */
    public interface BtnClickListener {

        void onPositive(HashMap<Integer, FilterType> positiveCheckedMap);

        void onDismiss(HashMap<Integer, FilterType> dismissCheckedMap);
    }

    /**
     * Creates and configures the dialog once, right-aligned, full width and with
     * setOutCancel(false). Later calls return the same object, along with its loaded list and
     * selections.
     */
    public static CustomerFilterDialog initSingle() {
        if (customerFilterDialog == null) {
            customerFilterDialog = new CustomerFilterDialog();
            customerFilterDialog
                    .setGravity(Gravity.RIGHT)
                    .setOutCancel(false)
                    .setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        }
        return customerFilterDialog;
    }

    /**
     * Takes effect only while no load has succeeded, since initType returns early once mTypeList
     * holds entries.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One category or option, built by initType from the JSON response. The class is non-static,
     * so each instance keeps a reference to the dialog. Parsing fills every field except
     * show_order.
     */
    public class FilterType {
        String id;
        String code;
        String code_type;
        String code_label;
        String show_order;
        String parent_code;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode_type() {
            return code_type;
        }

        public void setCode_type(String code_type) {
            this.code_type = code_type;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode_label() {
            return code_label;
        }

        public void setCode_label(String code_label) {
            this.code_label = code_label;
        }

        public String getShow_order() {
            return show_order;
        }

        public void setShow_order(String show_order) {
            this.show_order = show_order;
        }

        public String getParent_code() {
            return parent_code;
        }

        public void setParent_code(String parent_code) {
            this.parent_code = parent_code;
        }
    }
}
