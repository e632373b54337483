/*
 * Binds a type-5 section title row: the title text and a local icon resource, both taken from the
 * HomeHeaderItem that a HomeProductItem wraps.
 */
package com.zalnenia.winner.views.itemdelegate.learn;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;

public class LearnTitleDelegate implements ItemViewDelegate<IMultiItem> {
	@Override
	public boolean isForViewType(IMultiItem item, int position) {
		return item.getItemType() == 5;
	}

	@Override
	public void convert(com.zalnenia.winner.views.recyclerview.ViewHolder holder, IMultiItem itemEntity, int position) {
		// Unlike the header delegate, this one does not check for null, so a missing
		// HomeHeaderItem makes getTitle throw.
		HomeHeaderItem item = (HomeHeaderItem) ((HomeProductItem) itemEntity).getData();
		holder.setText(R.id.tv_title, item.getTitle());
		holder.setImageResource(R.id.iv_icon,item.getIconRes());

	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.item_learn_title;
	}

}
