/*
 * Binds the item type 10 rows. Their data is a plain String, written into the label of the type
 * layout. The delegate keeps no state and attaches no click handling.
 */
package com.zalnenia.winner.views.itemdelegate;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.MineFunctionTextViewItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class MineFunctionTextViewDelegate implements ItemViewDelegate<IMultiItem> {


    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 10;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        MineFunctionTextViewItem mineItem = (MineFunctionTextViewItem) item;
        // The cast assumes that every item of type 10 carries a String as its data.
        String entry = (String) mineItem.getData();
        holder.setText(R.id.mine_new_tv_show,entry);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_mine_type_layout;
    }

}
