/*
 * Binds a type-6 row for a past stream activity: it shows the title, the update time and a cover
 * image, and on click it opens a web page for that stream. Unlike the other learn delegates, it
 * reads agentCode from SPUtil at click time, so the current stored account is always used.
 */
package com.zalnenia.winner.views.itemdelegate.learn;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.learn.StreamPast;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LearnPastDelegate implements ItemViewDelegate<IMultiItem> {
	@Override
	public boolean isForViewType(IMultiItem item, int position) {
		return item.getItemType() == 6;
	}

	@Override
	public void convert(com.zalnenia.winner.views.recyclerview.ViewHolder holder, IMultiItem itemEntity, int position) {
		StreamPast.StreamActivity streamActivity = (StreamPast.StreamActivity) ((HomeProductItem) itemEntity).getData();

		// The listener is replaced on every bind and captures this bind's streamActivity.
		holder.itemView.setOnClickListener(v -> {
			try {
				// The name and the time are encoded as two values. For example, name "A B" and time
				// "T" give name=A+B&time=T.
				ActyUtils.toWeb(HttpUrl.URLHEAD_HTTP +
						"login-szb.jsp?" +
						"&agentCode=" +
						SPUtil.getInstence().getString("user_account", "") +
						"&sid=" +
						streamActivity.getId() +
						"&name=" +
						URLEncoder.encode(streamActivity.getName(), "utf-8") +
						"&time=" +
						URLEncoder.encode(streamActivity.getStartedAt(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// "utf-8" is supported by every Java runtime, so this branch is not expected to
				// run; if it did, no page would open.
				e.printStackTrace();
			}
			// Placed after the try block, so the click is tracked whether or not the page opened.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});


		holder.setText(R.id.tv_title, streamActivity.getName());
		holder.setText(R.id.tv_date, streamActivity.getUpdateAt() );
		// The cover is loaded through the application context into iv_cover.
		Glide.with(App.APP_CONTEXT).load(streamActivity.getImgCover()).into((ImageView) holder.getView(R.id.iv_cover));


	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.item_learn_past;
	}

}
