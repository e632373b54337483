/*
 * Binds the item type 12 rows by writing the item's String data into the name field. It reuses the
 * function grid row layout but sets no icon, badge or click listener, so those views keep what the
 * layout gives them.
 */
package com.zalnenia.winner.views.itemdelegate;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.MineFunctionGridWhiteViewItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class MineFunctionWhiteDelegate implements ItemViewDelegate<IMultiItem> {

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 12;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        MineFunctionGridWhiteViewItem entry = (MineFunctionGridWhiteViewItem) item;
        holder.setText(R.id.item_mine_name, (String) entry.getData());
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_minefunction_layout;
    }
}
