/*
 * Binds customer rows into a RecyclerView list that groups them under sticky letter headers,
 * through the StickyRecyclerHeadersAdapter contract from the sticky-headers library. Each bound
 * row shows the name, an initial, the sex, a letter grade taken from the star level, a tag summary
 * and flag icons. It also wires call, visit, portrait and detail actions; each first sends a
 * "touch_customer" analytics event, then opens the dialer or MainWebActivity with query values
 * built from the customer and stored account strings. In checkbox mode a row tap toggles selection
 * instead, and the selection lives in checkMap keyed by adapter position, which selectAll,
 * unSelectAll and getCheckedCustomer read and rewrite. The three flag setters are read only in
 * onBindViewHolder, so a change shows only on rows bound after it.
 */
package com.zalnenia.winner.amodule.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.amodule.main.bean.DhCustomerTag;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class CustomListWithHeadersAdapterV2WX extends CustomListAdapter<RecyclerView.ViewHolder> implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * When true, each row shows a checkbox and a tap on the info area or avatar toggles it instead
     * of opening the detail page.
     */
    private boolean needCheckbox;
    /**
     * When false, the tag strip stays hidden even for customers that have tags; it defaults to
     * true.
     */
    private boolean needFootView = true;
    /**
     * When true, the call, visit and portrait buttons are hidden at the end of binding, overriding
     * the portrait's deal-based visibility.
     */
    private boolean hideVisit;
    // position -> customer id of the checked rows
    private HashMap<Integer, String> checkMap = new HashMap<>();

    /**
     * Stores every position with its customer id, replacing any earlier entry for that position,
     * then rebinds all rows so each checkbox reads its state back from the map.
     */
    public void selectAll() {
        for (int i = 0; i < getData().size(); i++) {
            checkMap.put(i, getData().get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Sizes the array by the number of checked positions and fills it by looking each stored
     * position up in the current data, so the ids come from the list as it is now rather than from
     * the map's values. The order follows HashMap key iteration, not list order; with nothing
     * checked the result is an empty array.
     */
    public String[] getCheckedCustomer() {
        List customers = getData();
        String[] result = new String[checkMap.size()];
        Iterator<Integer> iterator = checkMap.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            result[i] = ((Customer) customers.get(iterator.next())).getId();
            i++;
        }
        return result;
    }

    /**
     * Empties the selection and rebinds every row, so each checkbox is unchecked on its next bind.
     */
    public void unSelectAll() {
        checkMap.clear();
        notifyDataSetChanged();
    }

    public CustomListWithHeadersAdapterV2WX(Context context) {
        super(context);
    }

    public void setHideVisit(boolean hideVisit) {
        this.hideVisit = hideVisit;
    }

    public void setNeedCheckbox(boolean needCheckbox) {
        this.needCheckbox = needCheckbox;
    }

    public void setNeedFootView(boolean needFootView) {
        this.needFootView = needFootView;
    }


    /**
     * Every row uses the same layout and a bare anonymous ViewHolder; child views are looked up by
     * id on each bind rather than cached in the holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_customer_v2_vx, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View contentView = holder.itemView;
        View mLlLayout = contentView.findViewById(R.id.ll_info_wx);
        View mRlWarmTip = contentView.findViewById(R.id.rl_warm_tip_wx);
        TextView mTvName = contentView.findViewById(R.id.custom_tv_name_wx);
        TextView mTvCharacter = contentView.findViewById(R.id.custom_tv_photo_wx);
        TextView mTvSex = contentView.findViewById(R.id.tv_sex_wx);
        View ivTell = contentView.findViewById(R.id.custom_iv_tell_wx);
        View ivVisit = contentView.findViewById(R.id.custom_iv_visit_wx);
        View ivFire = contentView.findViewById(R.id.custom_iv_fire_wx);
        View ivPortraits = contentView.findViewById(R.id.custom_iv_portrait_wx);
        TextView mTvStarLevel = contentView.findViewById(R.id.tv_star_level_wx);
        final Customer customer = getItem(position);
        customer.getSource_name();
        TextView mTvWarmTip = contentView.findViewById(R.id.tv_warm_tip_wx);
        // Tag names are joined with the ideographic comma, e.g. tags A, B, C become "A、B、C",
        // behind a label prefix; a null or empty tag list hides the strip.
        List<DhCustomerTag> customer_tags = customer.getCustomer_tags();
        if (customer_tags != null && customer_tags.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < customer_tags.size(); i++) {
                stringBuffer.append(customer_tags.get(i).getTag_name());
                if (i != customer_tags.size() - 1) {
                    stringBuffer.append("、");
                }
            }
            mTvWarmTip.setText(String.format("客户标签：%s", stringBuffer.toString()));
            mRlWarmTip.setVisibility(View.VISIBLE);
        } else {
            mRlWarmTip.setVisibility(View.GONE);
        }
        // Only a fire flag equal to "1" shows the icon; any other value, null included, hides it.
        ivFire.setVisibility(TextUtils.equals("1", customer.getFireFlag()) ? View.VISIBLE : View.GONE);

        final CheckBox checkBox = contentView.findViewById(R.id.cb_customer_wx);
        // This runs after the tag check so that a disabled footer hides the strip even when tags
        // were just set.
        if (!needFootView) {
            mRlWarmTip.setVisibility(View.GONE);
        }
        if (needCheckbox) {
            // The old listener is removed before setChecked so that the change from recycling this
            // view does not write into checkMap under the position captured by a previous bind.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(View.VISIBLE);
            // A position counts as checked when the map holds a non-empty id for it.
            if (TextUtils.isEmpty(checkMap.get(position))) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            // The lambda captures this bind's position and customer, so checking stores that
            // customer's id under the position and unchecking removes the entry.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    checkMap.put(position, customer.getId());
                } else {
                    checkMap.remove(position);
                }
                LogUtil.i("size:" + checkMap.size() + ",position：" + String.valueOf(position));

                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            });
        }


        // Any exception while filling the texts is printed and swallowed; the remaining fields of
        // this row keep their old text, but the listeners below are still attached.
        try {
            mTvName.setText(customer.getName());
            String sex = customer.getSex();
            if (TextUtils.isEmpty(sex)) {
                mTvSex.setText("");
            } else {
                // A sex of "0" shows the male label; any other non-empty value shows the female
                // label.
                mTvSex.setText(sex.equals("0") ? "男" : "女");
            }
            customer.getMarriage();
            // A missing star level shows "D". Levels 1 and 2 map to D, 3 to C, 4 to B, 5 to A, 6
            // to G, 7 to V and 8 to SV; any other value leaves the text last set on this recycled
            // view.
            if (TextUtils.isEmpty(customer.getStar_leve())) {
                mTvStarLevel.setText("D");
                mTvStarLevel.setVisibility(View.VISIBLE);
            } else {
                String starLevel = customer.getStar_leve();
                if ("1".equals(starLevel) || "2".equals(starLevel)) {
                    mTvStarLevel.setText("D");
                } else if ("3".equals(starLevel)) {
                    mTvStarLevel.setText("C");
                } else if ("4".equals(starLevel)) {
                    mTvStarLevel.setText("B");
                } else if ("5".equals(starLevel)) {
                    mTvStarLevel.setText("A");
                } else if ("6".equals(starLevel)) {
                    mTvStarLevel.setText("G");
                } else if ("7".equals(starLevel)) {
                    mTvStarLevel.setText("V");
                } else if ("8".equals(starLevel)) {
                    mTvStarLevel.setText("SV");
                }
                mTvStarLevel.setVisibility(View.VISIBLE);
            }
            customer.getBirthday();
            String name;
            // The avatar letter is the name's first character uppercased, e.g. "li" gives "L"; an
            // empty name falls back to the customer's character field.
            if (customer.getName().length() > 0) {
                name = customer.getName();
                mTvCharacter.setText(name.substring(0, 1).toUpperCase());
            } else {
                mTvCharacter.setText(customer.getCharacter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivTell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    properties.put("modular_name", "客户管理触达");
                    properties.put("touch_mode", "电话");
                    SensorsDataAPI.sharedInstance().track("touch_customer", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialer opens only after the dialog is confirmed, and the call record is
                // posted just before the dialer intent starts.
                ZCommDlg zCommDlg = new ZCommDlg(mContext);
                zCommDlg.setMessage("拨打:" + customer.getMobile());
                zCommDlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        recordCall(customer);
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + customer.getMobile());
                        intent.setData(data);
                        mContext.startActivity(intent);
                        return true;
                    }
                });
                zCommDlg.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ivVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    properties.put("modular_name", "客户管理触达");
                    properties.put("touch_mode", "拜访");
                    SensorsDataAPI.sharedInstance().track("touch_customer", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The visit page URL is built by concatenating the stored agent account, the
                // customer id and the customer name as query values.
                ActyUtil.startActivity(
                        mContext,
                        MainWebActivity.class,
                        "url",
                        HttpUrl.VISIT_CREATE
                                + "?agentCode="
                                + SPUtil.getInstence().getString("user_account", "")
                                + "&customerId="
                                + customer.getId()
                                + "&customerName="
                                + customer.getName()
                );
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The portrait button shows only when deal equals "1".
        ivPortraits.setVisibility(TextUtils.equals("1", customer.getDeal()) ? View.VISIBLE : View.GONE);
        ivPortraits.setOnClickListener(v -> {
            try {
                JSONObject properties = new JSONObject();
                properties.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                properties.put("modular_name", "客户管理触达");
                properties.put("touch_mode", "画像");
                SensorsDataAPI.sharedInstance().track("touch_customer", properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ActyUtil.startActivity(
                    mContext,
                    MainWebActivity.class,
                    "url",
                    HttpUrl.CUSTOMER_PROTRAIT
                            + "?agentNo="
                            + SPUtil.getInstence().getString("user_account", "")
                            + "&phoneNo="
                            + customer.getMobile()
                            + "&id="
                            + customer.getId()
                            + "&idNo="
                            + customer.getIdno()
            );
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // One listener is shared by the info area and the avatar. In checkbox mode it flips the
        // checkbox, which fires the checked-change listener above and so updates checkMap.
        // Otherwise it opens the detail page for a result with request code 1.
        View.OnClickListener onClickListener = v -> {
            if (needCheckbox) {
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    properties.put("modular_name", "客户管理触达");
                    properties.put("touch_mode", "客户详情");
                    SensorsDataAPI.sharedInstance().track("touch_customer", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cast requires mContext to be an Activity. clientType is "03" on a pad and
                // "01" otherwise, and platformType is always "01".
                ActyUtil.startActivityForResult(
                        (Activity) mContext,
                        MainWebActivity.class,
                        1,
                        "url",
                        HttpUrl.URL_CUSTOMERDEATIL_V2 + "?id="
                                + customer.getId() + "&platformType=01&clientType=" + (AppUtil.isPad(mContext) ? "03" : "01")
                );
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        };
        mLlLayout.setOnClickListener(onClickListener);
        mTvCharacter.setOnClickListener(onClickListener);

        // This runs last so it overrides the portrait visibility that was set from the deal flag.
        if (hideVisit) {
            ivTell.setVisibility(View.GONE);
            ivVisit.setVisibility(View.GONE);
            ivPortraits.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the customer's agent code, id, name and phone to the call-record endpoint. The
     * response is only logged and errors are only printed, so a failed post does not stop the
     * dialer that the caller opens right after.
     */
    private void recordCall(Customer customer) {
        RequestParams params = new RequestParams(HttpUrl.URL_CUSTOMER_CALL);
        params.addBodyParameter("agentCode", customer.getAngentCode());
        params.addBodyParameter("customerId", customer.getId());
        params.addBodyParameter("name", customer.getName());
        params.addBodyParameter("phone", customer.getMobile());
        HttpUtil.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The header id is the char code of the first character of getCharacter, e.g. "A" gives 65, so
     * adjacent rows with the same first character share one header. Each letter forms a single
     * group only when the data is sorted by that character, and the character must be non-empty
     * for charAt(0).
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getCharacter().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The header layout's root view must be a TextView because of this cast; it shows the row's
     * full character value.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText(String.valueOf(getItem(position).getCharacter()));
    }

    /**
     * Picks a random hue from 0 to 358 with full saturation and value, at alpha 150 out of 255,
     * using a new SecureRandom on each call.
     */
    private int getRandomColor() {
        SecureRandom rgen = new SecureRandom();
        return Color.HSVToColor(150, new float[]{
                rgen.nextInt(359), 1, 1
        });
    }
}
