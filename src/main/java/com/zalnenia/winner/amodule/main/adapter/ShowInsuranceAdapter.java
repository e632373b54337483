/*
 * Fills one product-catalogue row from a HomeProductBean in the convert override, which receives
 * the row's ViewHolder and the bean for that row. It fills the row's thumbnail, name, an optional
 * label badge, a remark and a product type, and hides the badge or type view when its text is
 * empty.
 */
package com.zalnenia.winner.amodule.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.HomeProductBean;
import com.zalnenia.winner.consts.HttpUrl;
import com.libs.imageloader.ImageLoaderUtil;
import com.libs.views.CommonAdapter;
import com.libs.views.ViewHolder;

import java.util.List;

/**
 * @包名： com.zalnenia.winner.amodule.main.adapter
 * @描述： 展示 产品目录 适配器
 */
public class ShowInsuranceAdapter extends CommonAdapter<HomeProductBean> {

	public ShowInsuranceAdapter(Context context, List<HomeProductBean> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void convert(ViewHolder viewHolder, HomeProductBean bean) {
		ImageView mIv_Pic = viewHolder.getView(R.id.insurance_iv_pic);
		TextView mTv_Name = viewHolder.getView(R.id.insurance_tv_name);
		TextView mTv_IsNew = viewHolder.getView(R.id.insurance_tv_isnew);
		final TextView mTv_Info = viewHolder.getView(R.id.insurance_tv_info);
		TextView mTv_Kind = viewHolder.getView(R.id.insurance_tv_kind);

		String strThumbImg = bean.getImgUrl();
		// A URL that does not start with HttpUrl.URLHEAD_IP is treated as relative and gets
		// URLHEAD_HTTP prepended. For example, "img/a.png" becomes URLHEAD_HTTP + "img/a.png".
		if (!strThumbImg.startsWith(HttpUrl.URLHEAD_IP))
			strThumbImg = HttpUrl.URLHEAD_HTTP + bean.getImgUrl();

		// 加载图片
		ImageLoaderUtil.displayImageWithLoadingPicture(strThumbImg, mIv_Pic, R.drawable.baiwanajia);

		// 产品名称
		mTv_Name.setText(bean.getProductName());

		// 是否为新险种
		mTv_IsNew.setVisibility(TextUtils.isEmpty(bean.getLabel()) ? View.GONE : View.VISIBLE);
		// GONE removes the badge from layout entirely when there is no label, so neighbouring
		// views close the gap.
		mTv_IsNew.setText(bean.getLabel());

		// 描述说明
		mTv_Info.setText(bean.getRemark());

		// 所属类别
		mTv_Kind.setText(bean.getProductType());
		// INVISIBLE rather than GONE keeps the type view's space reserved, so the row keeps its
		// layout when the type is empty.
		mTv_Kind.setVisibility(TextUtils.isEmpty(bean.getProductType()) ? View.INVISIBLE : View.VISIBLE);
	}
}
