/*
 * List item delegate for section headers of type 14. It shows the item's data as title text and
 * shortens the header when extra is "0".
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.utils.DisplayUtil;

public class AddPerHeaderDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 14;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem data = (HomeProductItem) item;
        // String.valueOf turns a null payload into the text "null" instead of throwing.
        holder.setText(R.id.tv_title,String.valueOf(data.getData()));
        View divider = holder.getView(R.id.v_divider);
        TextView textView = holder.getView(R.id.tv_title);
        // Extra "0" sets the title height to 19dp, converted to pixels for this screen, and hides
        // the divider. Any other value, null included, shows the divider.
        if (TextUtils.equals(data.getExtra(),"0")){

            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(App.APP_CONTEXT,19);
            textView.setLayoutParams(layoutParams);
            divider.setVisibility(View.GONE);
        }else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_per_header;
    }
}
