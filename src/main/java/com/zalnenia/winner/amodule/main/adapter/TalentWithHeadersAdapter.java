/*
 * Adapter for a customer list grouped under sticky headers keyed by the first character of each
 * customer's getCharacter(). Each bound row shows the name, initial, age, marital status, phone
 * and joined tags, and wires the call, visit, deal and row-tap actions. When needCheckbox is set,
 * rows show a checkbox, a row tap toggles it, and checkMap records the selection by adapter
 * position. The call action confirms in a dialog, posts a call record through recordCall, then
 * opens the dialer. Both flags are read during binding, so a row shows a changed flag only after
 * it is rebound.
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
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class TalentWithHeadersAdapter extends CustomListAdapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * When true, rows show a checkbox and tapping the info area toggles it instead of opening the
     * detail page.
     */
    private boolean needCheckbox;
    /**
     * Defaults to true; when false, the tag strip is hidden even for customers that have tags.
     */
    private boolean needFootView = true;

    public void setNeedCheckbox(boolean needCheckbox) {
        this.needCheckbox = needCheckbox;
    }
    public void setNeedFootView(boolean needFootView) {
        this.needFootView = needFootView;
    }

    public TalentWithHeadersAdapter(Context context) {
        super(context);
    }

    /**
     * Maps adapter position to customer id; a position counts as checked only while it has a
     * non-empty entry here.
     */
    private HashMap<Integer, String> checkMap = new HashMap<>();

    /**
     * Marks every current position as checked; notifyDataSetChanged makes the bound rows redraw
     * their checkboxes from the map.
     */
    public void selectAll() {
        for (int i = 0; i < getData().size(); i++) {
            checkMap.put(i, getData().get(i).getId());
        }
        notifyDataSetChanged();
    }
    /**
     * The array is sized from checkMap, and each id is re-read from the current data at the stored
     * position. Ids come out in HashMap key order, not list order. An empty selection returns a
     * zero-length array.
     */
    public String[] getCheckedCustomer(){
        List list = getData();
        String[] checked = new String[checkMap.size()];
        int i = 0;
        for(Integer pos:checkMap.keySet()){
            checked[i] = ((Customer) list.get(pos)).getId();
            ++i;
        }
        return checked;
    }

    public void unSelectAll() {
        checkMap.clear();
        notifyDataSetChanged();
    }


    /**
     * Every row uses the same layout; an anonymous subclass is needed because
     * RecyclerView.ViewHolder is abstract.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_customer_v2, parent, false);
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final View view = holder.itemView;
        View ll_info = view.findViewById(R.id.ll_info);
        View rl_warm_tip = view.findViewById(R.id.rl_warm_tip);
        TextView custom_tv_name = view.findViewById(R.id.custom_tv_name);
        TextView custom_tv_photo = view.findViewById(R.id.custom_tv_photo);
        TextView custom_tv_age = view.findViewById(R.id.tv_sex);
        TextView custom_tv_marry = view.findViewById(R.id.custom_tv_marry);
        View custom_iv_tell = view.findViewById(R.id.custom_iv_tell);
        View custom_iv_visit = view.findViewById(R.id.custom_iv_visit);
        View custom_iv_fire = view.findViewById(R.id.custom_iv_fire);
        View iv_deal = view.findViewById(R.id.custom_iv_portrait);

        TextView tv_phone = view.findViewById(R.id.tv_level_info);
        // The view with id custom_tv_age is hidden; the age text goes into the tv_sex view held in
        // the custom_tv_age variable.
        view.findViewById(R.id.custom_tv_age).setVisibility(View.GONE);

        view.findViewById(R.id.tv_star_level).setVisibility(View.GONE);

        final Customer customer = getItem(position);
        // An empty mobile clears the text, so a recycled row does not keep the previous customer's
        // number.
        if (!TextUtils.isEmpty(customer.getMobile())) {
            tv_phone.setText("电话 " + customer.getMobile());
        } else {
            tv_phone.setText("");
        }
        customer.getSource_name();

        TextView tv_warm_tip = view.findViewById(R.id.tv_warm_tip);

        List<DhCustomerTag> customer_tags = customer.getCustomer_tags();
        // Tag names are joined with "、" and no separator follows the last one. For example, tags
        // A, B and C give "客户标签：A、B、C".
        if (customer_tags != null && customer_tags.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < customer_tags.size(); i++) {
                stringBuffer.append(customer_tags.get(i).getTag_name());
                if (i != customer_tags.size() - 1) {
                    stringBuffer.append("、");
                }
            }
            tv_warm_tip.setText(String.format("客户标签：%s", stringBuffer.toString()));
            rl_warm_tip.setVisibility(View.VISIBLE);
        } else {
            rl_warm_tip.setVisibility(View.GONE);
        }

        // The fire icon appears only when the flag is exactly "1"; null or any other value hides
        // it.
        custom_iv_fire.setVisibility(TextUtils.equals("1", customer.getFireFlag()) ? View.VISIBLE : View.GONE);

        final CheckBox cb_customer = view.findViewById(R.id.cb_customer);
        // This runs after the tag logic, so needFootView false overrides a visible tag strip.
        if (!needFootView) {
            rl_warm_tip.setVisibility(View.GONE);
        }
        if (needCheckbox){
            // The old listener is detached first, so the setChecked calls below, which restore
            // this position's state, do not fire a listener captured for another position and
            // change checkMap.
            cb_customer.setOnCheckedChangeListener(null);
            cb_customer.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(checkMap.get(position))) {
                cb_customer.setChecked(false);
            } else {
                cb_customer.setChecked(true);
            }
            // The new listener captures this bind's position and customer, so toggling adds or
            // removes exactly this position's entry.
            cb_customer.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    checkMap.put(position, customer.getId());
                } else {
                    checkMap.remove(position);
                }
                LogUtil.i("size:" + checkMap.size() + ",position：" + position);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            });
        }
        // If getName() returns null, length() throws and the catch only prints it, so the initial
        // is not set in that bind.
        try {
            custom_tv_name.setText(customer.getName());
            custom_tv_age.setText(customer.getAge());
            String age = customer.getAge();
            String marriage = customer.getMarriage();
            if (TextUtils.isEmpty(marriage)) {
                custom_tv_marry.setText("");
            } else if ("0".equals(marriage)) {
                custom_tv_marry.setText("未婚");
            } else if ("1".equals(marriage)) {
                custom_tv_marry.setText("已婚");
            } else {
                custom_tv_marry.setText(marriage);
            }
            if (!TextUtils.isEmpty(age)) {
                custom_tv_age.setText(String.format("%s岁", age));
            } else {
                custom_tv_age.setText("");
            }
            // The first character is shown uppercased, for example "li" gives "L"; an empty name
            // falls back to getCharacter().
            if (customer.getName().length() > 0) {
                String name = customer.getName();
                custom_tv_photo.setText(name.substring(0, 1).toUpperCase());
            } else {
                custom_tv_photo.setText(customer.getCharacter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        custom_iv_tell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ZCommDlg dlg = new ZCommDlg(mContext);
                String mobile = customer.getMobile();
                dlg.setMessage("拨打:" + mobile);
                dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {

                    @Override
                    public boolean submit() {
                        //调用拨号页面
                        recordCall(customer);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + customer.getMobile());
                        intent.setData(data);
                        mContext.startActivity(intent);
                        return true;
                    }
                });
                dlg.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        custom_iv_visit.setOnClickListener(v -> {
            ActyUtil.startActivity(mContext, MainWebActivity.class, "url", HttpUrl.URL_TALENT_TO_VISIT + "?id=" + customer.getId());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The deal icon shows only when getDeal() is "1". Its click adds the stored "user_account"
        // (defaulting to "") together with the phone, id and idNo to the detail URL.
        iv_deal.setVisibility(TextUtils.equals("1", customer.getDeal()) ? View.VISIBLE : View.GONE);
        iv_deal.setOnClickListener(v -> {
            ActyUtil.startActivity(mContext, MainWebActivity.class, "url", HttpUrl.URL_TALENT_DETAIL + "?agentNo=" + SPUtil.getInstence().getString("user_account", "") + "&phoneNo=" + customer.getMobile() + "&id=" + customer.getId() + "&idNo=" + customer.getIdno());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The info area and the initial share this listener. In checkbox mode it flips the
        // checkbox, whose own listener then updates checkMap.
        View.OnClickListener listener = v -> {
            if (needCheckbox){
                cb_customer.setChecked(!cb_customer.isChecked());
            }else{
                // mContext is cast to Activity so the detail page can be opened for a result with
                // request code 1.
                ActyUtil.startActivityForResult((Activity) mContext, MainWebActivity.class, 1, "url", HttpUrl.URL_TALENT_DETAIL + "?id=" + customer.getId());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        };
        ll_info.setOnClickListener(listener);
        custom_tv_photo.setOnClickListener(listener);
    }

    /**
     * Posts talentId to URL_TALENT_CALL. Success only logs the response, errors only print the
     * stack trace, and nothing in the row changes.
     */
    private void recordCall(Customer customer) {
        RequestParams params = new RequestParams(HttpUrl.URL_TALENT_CALL);
        params.addBodyParameter("talentId", customer.getId());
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private int getRandomColor() {
        SecureRandom random = new SecureRandom();
        // Alpha is 150, saturation and value are 1, and the hue is a random whole number from 0 to
        // 358 degrees.
        return Color.HSVToColor(150, new float[]{random.nextInt(359), 1, 1});
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the numeric code of the first character, for example 'A' gives 65. Rows
        // returning the same id are grouped under one header by the sticky-headers library.
        return getItem(position).getCharacter().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        // The header bind casts itemView to TextView, so view_header's root must be a TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The header shows the whole getCharacter() string, while getHeaderId uses only its first
     * character.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getCharacter()));
    }
}
