/*
 * Binds a type-8 learn list row from a LearnResponse.Video: date, title, view count and a coloured
 * tag for the content kind. A click opens the class detail page for that video with the agentCode
 * read once in the constructor.
 */
package com.zalnenia.winner.views.itemdelegate.learn;

import android.view.View;
import android.widget.TextView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.learn.LearnResponse;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;

import java.text.SimpleDateFormat;

public class LearnListDelegate implements ItemViewDelegate<IMultiItem> {
	private String agentCode = "";

	public LearnListDelegate() {
		agentCode = SPUtil.getInstence().getString("user_account", "");
	}
	@Override
	public boolean isForViewType(IMultiItem item, int position) {
		return item.getItemType() == 8;
	}

	@Override
	public void convert(com.zalnenia.winner.views.recyclerview.ViewHolder holder, IMultiItem itemEntity, int position) {
		// The cast requires a HomeProductItem whose data is a LearnResponse.Video; the anonymous
		// listener below captures this final reference.
		final LearnResponse.Video video = (LearnResponse.Video) ((HomeProductItem) itemEntity).getData();
		// Any exception while formatting updateTime is caught and ignored, so a bad date leaves
		// tv_date unset and does not stop the rest of the bind.
		try {
			holder.setText(R.id.tv_date,new SimpleDateFormat("yyyy-MM-dd").format(video.updateTime));
		} catch (Exception e) {

		}
		holder.setText(R.id.tv_title,video.name);
		// With playNumber 120 the text reads "浏览:120".
		holder.setText(R.id.tv_number,String.format("浏览:%s",video.playNumber));

		TextView typeTv = holder.getView(R.id.tv_tag);
		// exp3 "1" gives a red tag, while "2" and "3" both give a blue tag. Any other value, or
		// null, leaves the tag's text and background unchanged.
		if ("1".equals(video.exp3)) {//视频
			typeTv.setText("视频");
			typeTv.setBackgroundResource(R.color.red);
		} else if ("2".equals(video.exp3)) {//PDF
			typeTv.setText("PDF");
			typeTv.setBackgroundResource(R.color.blue);
		} else if ("3".equals(video.exp3)) {//图文
			typeTv.setText("图文");
			typeTv.setBackgroundResource(R.color.blue);
		}


		// With video id 42 and agentCode "A1", the click opens BIG_CLASS_DETAIL +
		// "?videoId=42&agentCode=A1&pageType=flay".
		holder.itemView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				//大课堂列表
				ActyUtils.toWeb(String.format("%s?videoId=%s&agentCode=%s&pageType=flay",HttpUrl.BIG_CLASS_DETAIL,video.id,agentCode));
			}
		});


	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.item_learn_list;
	}

}
