/*
 * Claims item type 5 with the item_home_header layout and binds nothing. The row shows only what
 * the layout itself defines.
 */
package com.zalnenia.winner.views.itemdelegate;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Description : 分割线
 */

public class HomeDividerDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_header;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 5;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {

    }
}
