/*
 * Binds customer records into the rows of a RecyclerView birthday list and groups them under
 * sticky headers keyed by the between_birth value. onBindViewHolder fills each row from the
 * Customer that getItem returns. It also wires two taps: the row opens a customer-detail page and
 * the bless button opens another page, both in MainWebActivity. getHeaderId and
 * onBindHeaderViewHolder read the same between_birth field, so a position's header id and its
 * header label come from one number.
 */
package com.zalnenia.winner.amodule.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class CustomListForRecentBirthAdapter extends CustomListAdapter<RecyclerView.ViewHolder>
		implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
	/**
	 * Constructor
	 *
	 * @param context The current context.
	 */
	public CustomListForRecentBirthAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_recent_birth_customer, parent, false);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the inflated
		// row; the child views are looked up again on every bind rather than cached here.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		LinearLayout mLinearLayout = (LinearLayout) holder.itemView;
		final TextView mTvName = mLinearLayout.findViewById(R.id.birth_custom_tv_name);
		TextView mTvPhoto = mLinearLayout.findViewById(R.id.birth_custom_tv_photo);
		ImageView mIvSex = mLinearLayout.findViewById(R.id.birth_custom_iv_sex);
		final TextView mTvAge = mLinearLayout.findViewById(R.id.birth_custom_tv_age);
		TextView mTvMarry = mLinearLayout.findViewById(R.id.birth_custom_tv_marry);
		TextView mTvPhone = mLinearLayout.findViewById(R.id.birth_custom_tv_phone);
		View mIvBirth = mLinearLayout.findViewById(R.id.iv_birth_customer_cake);
		//祝福Btn
		Button mBtnBless = mLinearLayout.findViewById(R.id.birth_custom_bless_btn);
		//完成状态
		TextView mTvdeal = mLinearLayout.findViewById(R.id.birth_custom_tv_deal);

		// The steps up to the catch run as one unit. If any step throws, for example on a null sex
		// or name or a non-numeric between_birth, the later fields are skipped and keep what the
		// recycled row last showed, while the listeners below are still attached.
		final Customer customer = getItem(position);
		try {
			mTvName.setText(customer.getName());
			// Sex "0" picks the man icon; any other value, including an empty string, picks the
			// other icon.
			mIvSex.setImageDrawable(mContext.getResources().getDrawable(customer.getSex().equals("0") ? R.drawable.icon_man : R.drawable.icon_weman));
			// Marriage codes "0" and "1" map to fixed labels, an empty value clears the field, and
			// any other value is shown as given.
			String marry = customer.getMarriage();
			if (TextUtils.isEmpty(marry)) {
				mTvMarry.setText("");
			} else if ("0".equals(marry)) {
				mTvMarry.setText("未婚");
			} else if ("1".equals(marry)) {
				mTvMarry.setText("已婚");
			} else {
				mTvMarry.setText(marry);
			}
			String birthday = customer.getBirthday();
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

			// Any between_birth of 0 or more shows the cake, so a value of 20 still shows it here;
			// a negative or null value hides it.
			if ((between_birth != null && Integer.parseInt(between_birth) >= 0)) {
				mIvBirth.setVisibility(View.VISIBLE);
			} else {
				mIvBirth.setVisibility(View.GONE);
			}
			if ("1".equals(customer.getDeal())) {
				mTvdeal.setText("已完成");
			} else {
				mTvdeal.setText("未完成");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException unless this adapter was built with an
				// Activity as its context.
				Activity activity = (Activity) mContext;
				// clientType is "03" on a pad and "01" otherwise; platformType is always "01".
				String mUrl = HttpUrl.URL_CUSTOMERDEATIL + "?id=" + customer.getId() + "&platformType=01&clientType="
						+ (AppUtil.isPad(mContext) ? "03" : "01");
				ActyUtil.startActivityForResult(activity, MainWebActivity.class, 1, "url", mUrl);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		mBtnBless.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is the last path segment of JUPM_ACTIVITY, and the query follows it.
				String mUrl = HttpUrl.JUPM_ACTIVITY + SPUtil.getInstence().getString("user_account", "")
						+ "?platformType=01&clientType="+(AppUtil.isPad(mContext) ? "03" : "01");
			    // Unlike the row tap, this launch uses startActivity and asks for no result.
			    ActyUtil.startActivity(mContext, MainWebActivity.class, "url", mUrl);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	public long getHeaderId(int position) {
		Customer customer = getItem(position);
		// Values up to 7, negatives included, share header id 7, and everything else (a missing
		// value too) gets 30.
		// Consecutive items with the same id share one header, so each group shows once only if
		// items are ordered by between_birth.
		if (customer.getBetween_birth() != null && Integer.parseInt(customer.getBetween_birth()) <= 7) {
			return 7;
		} else {
			return 30;
		}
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
		Customer customer = getItem(position);
		String between_birth = customer.getBetween_birth();
		// Labels are set only for 0 to 7 and for 8 to 30: "3" gives the 7-day label and "12" the
		// 30-day label, while negative, null or larger values set no text here.
		if ((between_birth != null && Integer.parseInt(between_birth) <= 7 && Integer.parseInt(between_birth) >= 0)) {
			textView.setText("最近7天");
		} else if ((between_birth != null && Integer.parseInt(between_birth) > 7 && Integer.parseInt(between_birth) <= 30)) {
			textView.setText("最近30天");
		}
	}
}
