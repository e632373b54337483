/*
 * Binds the header row of the learn list, item type 1: a banner image and title taken from a
 * HomeHeaderItem, plus a fixed set of text buttons that each open a web page. Every button link is
 * built from a URL constant in HttpUrl and the agentCode read once in the constructor. The banner
 * click opens the item's own link and also passes the view to the analytics click tracker. The
 * other buttons use NoDoubleClickListener and make no tracking call.
 */
package com.zalnenia.winner.views.itemdelegate.learn;

import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class LearnHeaderDelegate implements ItemViewDelegate<IMultiItem> {
	/**
	 * Read from SPUtil under "user_account" only when the delegate is constructed, so an account
	 * saved later does not reach these links until a new delegate is made.
	 */
	private String agentCode = "";

	public LearnHeaderDelegate() {
		agentCode = SPUtil.getInstence().getString("user_account", "");
	}
	@Override
	public boolean isForViewType(IMultiItem item, int position) {
		// Type 1 is the header; the adapter uses this test to route an item to this delegate.
		return item.getItemType() == 1;
	}

	@Override
	public void convert(com.zalnenia.winner.views.recyclerview.ViewHolder holder, IMultiItem itemEntity, int position) {
		// Precondition: a type-1 item must be a HomeProductItem whose data is a HomeHeaderItem, or
		// the casts throw ClassCastException; null data is the only case that skips binding.
		HomeHeaderItem item = (HomeHeaderItem) ((HomeProductItem) itemEntity).getData();

		if (item == null) {
			return;
		}
		// The load is tied to the application context rather than to the view's activity.
		Glide.with(App.APP_CONTEXT).load(item.getIconUrl()).into((ImageView) holder.getView(R.id.iv_banner));

		holder.setText(R.id.tv_title, item.getTitle());

		// Listeners are set again on every bind and replace the old ones, so each click uses the
		// item bound most recently.
		holder.setOnClickListener(R.id.iv_banner, v -> {
			ActyUtils.toWeb(item.getLink());
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		holder.setOnClickListener(R.id.tv_big_class, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//头部大课堂更多按钮
				ActyUtils.toWeb(HttpUrl.BIG_CLASS_ROOM + "?agentCode=" + agentCode);
			}
		});
		// Unlike the other buttons, this one appends agentCode straight after the constant with no
		// "?agentCode=" query name.
		holder.setOnClickListener(R.id.tv_idol_share, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//偶像季分享更多按钮
				ActyUtils.toWeb(HttpUrl.STREAM_INDEX + agentCode);
			}
		});
		holder.setOnClickListener(R.id.tv_speech_craft, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//演讲技巧更多按钮
				ActyUtils.toWeb(HttpUrl.SPEECHCRAFT_LIST + "?agentCode=" + agentCode);
			}
		});
		 
		
		
		
		//顶部点击列表
		holder.setOnClickListener(R.id.tv_real, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//参考实务
				ActyUtils.toWeb(HttpUrl.REAL_INSURE + "?agentCode=" + agentCode);
			}
		});
		holder.setOnClickListener(R.id.tv_online_exam, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//在线考试
				ActyUtils.toWeb(HttpUrl.URL_ONLINE_EXAM + "?agentCode=" + agentCode);
			}
		});
		holder.setOnClickListener(R.id.tv_course_evaluation, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//课程评估
				ActyUtils.toWeb(HttpUrl.URL_COURSE_EVALUATION + "?agentCode=" + agentCode);
			}
		});
		holder.setOnClickListener(R.id.tv_prejob_study, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//上岗前培训
				ActyUtils.toWeb(HttpUrl.URL_PREJOB_STUDY + "?agentCode=" + agentCode);
			}
		});
		holder.setOnClickListener(R.id.tv_online_study, new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//在线学习计划
				ActyUtils.toWeb(HttpUrl.URL_ONLINE_STUDY + "?agentCode=" + agentCode);
			}
		});


	}

	@Override
	public int getItemViewLayoutId() {
		// The layout must contain every view id used in convert, because holder.getView looks each
		// one up by id.
		return R.layout.item_learn_header;
	}

}
