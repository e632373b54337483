/*
 * Binds customer records into the rows of a RecyclerView list with sticky headers, where one
 * header covers consecutive rows whose getCharacter() value starts with the same character.
 * onBindViewHolder fills each row from the Customer at that position and then attaches four tap
 * handlers: dial, visit, row detail and portrait. Each handler first sends a "touch_customer"
 * analytics event that carries the stored id_no and a touch_mode naming the action. It then opens
 * the dialer or a page in MainWebActivity, built from the stored user_account and the customer's
 * fields.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.bean.Customer;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.StringUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.views.ZAlert;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomListWithHeadersAdapter extends CustomListAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Constructor
     *
     * @param context The current context.
     */
    public CustomListWithHeadersAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_customer, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the inflated
        // row; the child views are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LinearLayout mLinearLayout = (LinearLayout) holder.itemView;
        final TextView mTvName = mLinearLayout.findViewById(R.id.custom_tv_name);
        TextView mTvPhoto = mLinearLayout.findViewById(R.id.custom_tv_photo);
        ImageView mIvSex = mLinearLayout.findViewById(R.id.custom_iv_sex);
        final TextView mTvAge = mLinearLayout.findViewById(R.id.custom_tv_age);
        TextView mTvMarry = mLinearLayout.findViewById(R.id.custom_tv_marry);
        TextView mTvPhone = mLinearLayout.findViewById(R.id.custom_tv_phone);
        ImageView mIvTell = mLinearLayout.findViewById(R.id.custom_iv_tell);
        ImageView mIvVisit = mLinearLayout.findViewById(R.id.custom_iv_visit);
        ImageView mIvTrack = mLinearLayout.findViewById(R.id.custom_iv_portrait);
        RatingBar mStarBar = mLinearLayout.findViewById(R.id.rb_star_level);
        View mIvBirth = mLinearLayout.findViewById(R.id.iv_customer_cake);

        final Customer customer = getItem(position);
        // If any step in this block throws, for example on a null sex or name or a non-numeric
        // star level or between_birth, the remaining fields keep what the recycled row showed
        // before, while the listeners below are still set.
        try {
            // The portrait icon is visible only when deal is "1"; its tap handler below opens the
            // portrait page.
            if ("1".equals(customer.getDeal())) {
                mIvTrack.setVisibility(View.VISIBLE);
            } else {
                mIvTrack.setVisibility(View.GONE);
            }
            mTvName.setText(customer.getName());
            mIvSex.setImageDrawable(mContext.getResources().getDrawable(customer.getSex().equals("0") ? R.drawable.icon_man : R.drawable.icon_weman));
            String marry = customer.getMarriage();
            String birthday = customer.getBirthday();

            // An empty or missing star level shows one star; otherwise the text is parsed as a
            // float, so "3.5" asks the bar for three and a half stars. The bar is made visible in
            // both branches.
            if (TextUtils.isEmpty(customer.getStar_leve())) {
                mStarBar.setRating(1);
                mStarBar.setVisibility(View.VISIBLE);
            } else {
                mStarBar.setRating(Float.parseFloat(customer.getStar_leve()));
                mStarBar.setVisibility(View.VISIBLE);
            }

            // Marriage codes "0" and "1" map to fixed labels, an empty value clears the field, and
            // any other value is shown as given.
            if (TextUtils.isEmpty(marry)) {
                mTvMarry.setText("");
            } else if ("0".equals(marry)) {
                mTvMarry.setText("未婚");
            } else if ("1".equals(marry)) {
                mTvMarry.setText("已婚");
            } else {
                mTvMarry.setText(marry);
            }

            if (!TextUtils.isEmpty(birthday)) {
                mTvAge.setText(String.valueOf(StringUtil.getAge(birthday)));
            } else {
                mTvAge.setText("");
            }
            // The avatar text is the first character of the name; an empty name falls back to
            // getCharacter().
            if (customer.getName().length() > 0) {
                mTvPhoto.setText(customer.getName().substring(0, 1));
            } else {
                mTvPhoto.setText(customer.getCharacter());
            }
            mTvPhone.setText(customer.getMobile());
            String between_birth = customer.getBetween_birth();

            // Unlike the birthday list, the cake here shows only for 0 to 7 inclusive: "5" shows
            // it, while "8", "-1" or null hide it.
            if ((between_birth != null && Integer.parseInt(between_birth) <= 7 && Integer.parseInt(between_birth) >= 0)) {
                mIvBirth.setVisibility(View.VISIBLE);
            } else {
                mIvBirth.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        mIvTell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拨打电话埋点
                try {
                    JSONObject object = new JSONObject();
                    // If building the event fails, the stack trace is printed and the dial prompt
                    // still opens, so tracking never blocks the action.
                    object.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    object.put("modular_name", "客户管理触达");
                    object.put("touch_mode", "电话");
                    SensorsDataAPI.sharedInstance().track("touch_customer",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The confirm dialog titled with the number stands between the tap and the dialer.
                // ACTION_DIAL only fills the number into the dialer app and does not place the
                // call, so no call permission is needed.
                ZAlert alert = new ZAlert(mContext);
                alert.setTitle("拨打:" + customer.getMobile());
                alert.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {

                    @Override
                    public boolean submit() {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + customer.getMobile());
                        intent.setData(data);
                        mContext.startActivity(intent);
                        return false;
                    }
                });
                alert.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mIvVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拜访埋点
                try {
                    JSONObject object = new JSONObject();
                    object.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    object.put("modular_name", "客户管理触达");
                    object.put("touch_mode", "拜访");
                    SensorsDataAPI.sharedInstance().track("touch_customer",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the customer name is URL-encoded, so a name with spaces or non-ASCII
                // characters stays one query value; the account and id are appended as they are.
                String mUrl = HttpUrl.VISIT_CREATE + "?agentCode=" + SPUtil.getInstence().getString("user_account", "")
                        + "&customerId=" + customer.getId()
                        + "&customerName=" + Uri.encode(customer.getName());
                ActyUtil.startActivity(mContext, MainWebActivity.class, "url", mUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 客户详情埋点
                try {
                    JSONObject object = new JSONObject();
                    object.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                    object.put("modular_name", "客户管理触达");
                    object.put("touch_mode", "客户详情");
                    SensorsDataAPI.sharedInstance().track("touch_customer",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cast throws ClassCastException unless this adapter was built with an
                // Activity as its context.
                Activity activity = (Activity) mContext;
                // clientType is "03" on a pad and "01" otherwise; the page is opened for a result
                // with request code 1.
                String mUrl = HttpUrl.URL_CUSTOMERDEATIL + "?id=" + customer.getId() + "&platformType=01&clientType="
                        + (AppUtil.isPad(mContext) ? "03" : "01");
                ActyUtil.startActivityForResult(activity, MainWebActivity.class, 1, "url", mUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mIvTrack.setOnClickListener(v -> {
            // 客户画像埋点
            try {
                JSONObject object = new JSONObject();
                object.put("job_number", SPUtil.getInstence().getString("id_no", ""));
                object.put("modular_name", "客户管理触达");
                object.put("touch_mode", "画像");
                SensorsDataAPI.sharedInstance().track("touch_customer",object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The portrait URL passes the agent account, phone, id and id number as query values,
            // with none of them encoded.
            String mUrl = HttpUrl.CUSTOMER_PROTRAIT + "?agentNo=" + SPUtil.getInstence().getString("user_account", "")
                    + "&phoneNo=" + customer.getMobile()
                    + "&id=" + customer.getId()
                    + "&idNo=" + customer.getIdno();
            ActyUtil.startActivity(mContext, MainWebActivity.class, "url", mUrl);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the first character of getCharacter(), so "A" gives
        // 65. Adjacent items with equal codes share one header, and an empty value throws
        // StringIndexOutOfBoundsException.
        return getItem(position).getCharacter().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        // The header shows the whole getCharacter() value, while getHeaderId uses only its first
        // character.
        textView.setText(String.valueOf(getItem(position).getCharacter()));
    }

    private int getRandomColor() {
        SecureRandom rgen = new SecureRandom();
        return Color.HSVToColor(150, new float[]{
                rgen.nextInt(359), 1, 1
        });
    }
}
