/*
 * Renders a customer list as a RecyclerView whose rows sit under sticky headers, one per leading
 * character of each customer's grouping character. Each bind fills one row from a Customer and
 * wires its actions: phone, visit, portrait and detail each send a "touch_customer" analytics
 * event and then open the dialer or a MainWebActivity page. An optional checkbox mode records
 * selected rows in a position-keyed map that the select-all, clear and read-back methods share. A
 * confirmed call also posts a call record to the server through recordCall.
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
import com.zalnenia.winner.utils.StringUtil;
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

/**
 * Row data and click wiring live in onBindViewHolder; the three boolean flags are read on each
 * bind, so they should be set before the list binds.
 */
public class CustomListWithHeadersAdapterV2  extends CustomListAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, the call, visit and portrait actions are hidden on every row.
     */
    private boolean hideVisit;

    /**
     * Switches rows into selection mode: the checkbox is shown and a row tap toggles it instead of
     * opening the detail page.
     */
    private boolean needCheckbox;

    /**
     * When false, the customer-tag row is hidden even if the customer has tags.
     */
    private boolean needFootView = true;

    /**
     * Selection state keyed by adapter position, with the customer id as value; a position counts
     * as checked when it maps to a non-empty string.
     */
    private HashMap<Integer, String> checkMap = new HashMap<>();

    /**
     * Marks every current position as checked, then rebinds so the visible checkboxes pick up the
     * new state.
     */
    public void selectAll() {
        for (int i = 0; i < getData().size(); i++) {
            checkMap.put(i, getData().get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Builds an array exactly as long as the selection; ids are read again from the current data
     * at each stored position, and their order follows the HashMap's key iteration rather than the
     * list order.
     */
    public String[] getCheckedCustomer() {
        List data = getData();
        String[] checked = new String[checkMap.size()];
        int index = 0;
        Iterator<Integer> iterator = checkMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer pos = iterator.next();
            Customer customer = (Customer) data.get(pos);
            checked[index] = customer.getId();
            index++;
        }
        return checked;
    }

    /**
     * Empties the selection and rebinds so every checkbox shows unchecked.
     */
    public void unSelectAll() {
        checkMap.clear();
        notifyDataSetChanged();
    }

    public CustomListWithHeadersAdapterV2(Context context) {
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
     * A single row type: an empty anonymous subclass is needed because RecyclerView.ViewHolder is
     * abstract, and child views are looked up again on every bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_customer_v2, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Resets each child view for the customer at this position, since recycled rows keep the state
     * of their last bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        View contentView = viewHolder.itemView;
        View ll_info = contentView.findViewById(R.id.ll_info);
        View rl_warm_tip = contentView.findViewById(R.id.rl_warm_tip);
        TextView tv_name = contentView.findViewById(R.id.custom_tv_name);
        TextView tv_image = contentView.findViewById(R.id.custom_tv_photo);
        TextView tv_sex = contentView.findViewById(R.id.tv_sex);
        TextView tv_age = contentView.findViewById(R.id.custom_tv_age);
        TextView tv_marriage = contentView.findViewById(R.id.custom_tv_marry);
        View call = contentView.findViewById(R.id.custom_iv_tell);
        View visit = contentView.findViewById(R.id.custom_iv_visit);
        View img_fire = contentView.findViewById(R.id.custom_iv_fire);
        View img_portrait = contentView.findViewById(R.id.custom_iv_portrait);
        TextView tv_star = contentView.findViewById(R.id.tv_star_level);

        Customer customer = getItem(position);

        customer.getSource_name();

        TextView tv_warm_tip = contentView.findViewById(R.id.tv_warm_tip);
        List<DhCustomerTag> customer_tags = customer.getCustomer_tags();
        // Tag names are joined with "、" between items; tags named "x" and "y" give "x、y" after the
        // label prefix.
        if (customer_tags != null && customer_tags.size() > 0) {
            StringBuffer tag = new StringBuffer();
            for (int i = 0; i < customer_tags.size(); i++) {
                tag.append(customer_tags.get(i).getTag_name());
                if (i != customer_tags.size() - 1) {
                    tag.append("、");
                }
            }
            tv_warm_tip.setText(String.format("客户标签：%s", tag.toString()));
            rl_warm_tip.setVisibility(View.VISIBLE);
        } else  {
            rl_warm_tip.setVisibility(View.GONE);
        }

        // The fire icon appears only when the flag is exactly "1"; null or any other value hides
        // it.
        img_fire.setVisibility(TextUtils.equals("1", customer.getFireFlag()) ? View.VISIBLE : View.GONE);

        CheckBox checkBox = contentView.findViewById(R.id.cb_customer);

        // Runs after the tag block so that it overrides the visibility chosen there.
        if (!needFootView) {
            rl_warm_tip.setVisibility(View.GONE);
        }
        if (needCheckbox) {
            // The old listener is removed first, so the setChecked calls below cannot fire the
            // listener captured for a previously bound position and change checkMap.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(checkMap.get(position))) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            // The lambda captures this bind's position and customer, so checking adds that
            // position's id and unchecking removes its entry.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    checkMap.put(position, customer.getId());
                } else {
                    checkMap.remove(position);
                }
                LogUtil.i("size:" + checkMap.size() + ",position：" + position);

                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            });
        }

        // Any exception here, such as a null name, is printed and skips the rest of the field
        // setup, but the click listeners below are still attached.
        try {
            tv_name.setText(customer.getName());
            String sex = customer.getSex();
            if (TextUtils.isEmpty(sex)) {
                tv_sex.setText("");
            } else {
                // Code "0" selects the first label; any other non-empty value selects the second.
                tv_sex.setText(sex.equals("0") ? "男" : "女");
            }
            String marriage = customer.getMarriage();
            // An empty level shows "D"; "1" and "2" also show "D", and "3" through "8" map to C,
            // B, A, G, V and SV in turn; other values set no text.
            if (TextUtils.isEmpty(customer.getStar_leve())) {
                tv_star.setText("D");
                tv_star.setVisibility(View.VISIBLE);
            } else {
                String lv = customer.getStar_leve();
                if ("1".equals(lv) || "2".equals(lv)) {
                    tv_star.setText("D");
                } else if ("3".equals(lv)) {
                    // C
                    tv_star.setText("C");
                } else if ("4".equals(lv)) {
                    // B
                    tv_star.setText("B");
                } else if ("5".equals(lv)) {
                    // A
                    tv_star.setText("A");
                } else if ("6".equals(lv)) {
                    // G
                    tv_star.setText("G");
                } else if ("7".equals(lv)) {
                    // V
                    tv_star.setText("V");
                } else if ("8".equals(lv)) {
                    // SV
                    tv_star.setText("SV");
                }
                tv_star.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(marriage)) {
                tv_marriage.setText("");
            } else {
                // Codes "0" and "1" get fixed labels; any other value is shown as it is.
                if ("0".equals(marriage)) {
                    tv_marriage.setText("未婚");
                } else if ("1".equals(marriage)) {
                    tv_marriage.setText("已婚");
                } else {
                    tv_marriage.setText(marriage);
                }
            }
            String birthday = customer.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                // The age comes from StringUtil.getAge on the birthday string and is formatted
                // with a suffix.
                tv_age.setText(String.format("%s岁", StringUtil.getAge(birthday)));
            } else {
                tv_age.setText("");
            }
            // The avatar shows the upper-cased first letter of the name, so "li" shows "L"; an
            // empty name falls back to the grouping character.
            if (customer.getName().length() > 0) {
                tv_image.setText(customer.getName().substring(0, 1).toUpperCase());
            } else {
                tv_image.setText(customer.getCharacter());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 拨打电话
        call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    json.put("modular_name", "客户管理触达");
                    json.put("touch_mode", "电话");
                    SensorsDataAPI.sharedInstance().track("touch_customer", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZCommDlg dlg = new ZCommDlg(mContext);
                dlg.setMessage("拨打:" + customer.getMobile());
                dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        // 统计
                        recordCall(customer);

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + customer.getMobile()));
                        mContext.startActivity(intent);
                        return true;
                    }
                });
                dlg.show();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 拜访
        visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    json.put("modular_name", "客户管理触达");
                    json.put("touch_mode", "拜访");
                    SensorsDataAPI.sharedInstance().track("touch_customer", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the name is URI-encoded, so non-ASCII or reserved characters in it cannot
                // break the query string.
                ActyUtil.startActivity(mContext, MainWebActivity.class, "url", HttpUrl.VISIT_CREATE + "?agentCode=" + SPUtil.getInstence()
                        .getString("user_account", "") + "&customerId=" + customer.getId() +
                        "&customerName=" + Uri.encode(customer.getName()));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The portrait action appears only for customers whose deal value is "1"; hideVisit below
        // can still hide it.
        img_portrait.setVisibility(TextUtils.equals("1", customer.getDeal()) ? View.VISIBLE : View.GONE);

        // 客户画像
        img_portrait.setOnClickListener(view -> {
            try {
                JSONObject json = new JSONObject();
                json.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                json.put("modular_name", "客户管理触达");
                json.put("touch_mode", "画像");
                SensorsDataAPI.sharedInstance().track("touch_customer", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The portrait URL carries the agent account from preferences and the customer's
            // mobile, id and id number as query parameters.
            ActyUtil.startActivity(mContext, MainWebActivity.class, "url", HttpUrl.CUSTOMER_PROTRAIT + "?agentNo=" +
                    SPUtil.getInstence()
                    .getString("user_account", "") + "&phoneNo=" + customer.getMobile() + "&id="+customer.getId()+"&idNo="+customer.getIdno());

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // 详情
        View.OnClickListener listener = view -> {

            if (needCheckbox) {
                // Toggling the box fires its change listener, which keeps checkMap in step.
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    json.put("modular_name", "客户管理触达");
                    json.put("touch_mode", "客户详情");
                    SensorsDataAPI.sharedInstance().track("touch_customer", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cast requires the adapter to be built with an Activity context; the detail
                // page is started with request code 1, so the host activity receives its result.
                Activity activity = (Activity) mContext;
                // clientType: 03 for pads, 01 otherwise
                ActyUtil.startActivityForResult(activity, MainWebActivity.class, 1, "url", HttpUrl.URL_CUSTOMERDEATIL_V2 + "?id=" + customer.getId() + "&platformType=01" + "&clientType=" + (AppUtil.isPad(mContext) ? "03" : "01"));
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        };

        ll_info.setOnClickListener(listener);
        tv_image.setOnClickListener(listener);

        // Placed after every action visibility is set so that it overrides them.
        if (hideVisit) {
            call.setVisibility(View.GONE);
            visit.setVisibility(View.GONE);
            img_portrait.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the customer's agent code, id, name and phone as form body fields; the response is
     * only logged and errors are printed, so nothing on the row changes either way.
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
     * Required interface for making the Adapter sticky
     *
     * @param position
     */
    @Override
    public long getHeaderId(int position) {
        // The char code of the first grouping character is used as the id, e.g. 'A' gives 65; the
        // sticky-header library starts a new header wherever adjacent ids differ, so the data
        // needs to be sorted by this character to get one header per letter.
        return getItem(position).getCharacter().charAt(0);
    }

    /**
     * Required interface for making the Adapter sticky
     * Must return a view with a dimension in WRAP CONTENT
     *
     * @param parent
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // R.layout.view_header must have a TextView as its root, because the header bind casts
        // itemView to TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Required interface for making the Adapter sticky
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = (TextView) viewHolder.itemView;
        // Shows the whole grouping string, while the header id uses only its first character.
        textView.setText(String.valueOf(getItem(position).getCharacter()));
    }

    /**
     * Picks a hue from 0 to 358 with full saturation and value, and an alpha of 150 out of 255.
     */
    private int getRandomColor() {
        SecureRandom rgen = new SecureRandom();
        return Color.HSVToColor(150, new float[]{
                rgen.nextInt(359), 1, 1
        });
    }
}
