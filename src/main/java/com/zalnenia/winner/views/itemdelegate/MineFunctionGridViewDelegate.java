/*
 * Binds the item type 11 rows of a multi-type list. Each row shows a function name, an icon loaded
 * from the entry's image URL, and a point badge driven by the entry's showPoint flag. The adapter
 * picks this delegate through isForViewType and then calls convert with a possibly recycled
 * ViewHolder. A tap on a badged row clears the badge on both the entry and the view and calls
 * hidePoint(4) on the hosting activity. Every tap then opens the entry's function URL.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainActivity;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.MineFunctionGridViewItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class MineFunctionGridViewDelegate implements ItemViewDelegate<IMultiItem> {
    /**
     * Set only by the one-argument constructor. It must be a MainActivity, because a tap on a
     * badged row casts it to one.
     */
    Activity activity;

    public MineFunctionGridViewDelegate(Activity activity) {
        this.activity = activity;
    }

    public MineFunctionGridViewDelegate() {
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 11;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        MineFunctionGridViewItem mineItem = (MineFunctionGridViewItem) item;
        final MineLayoutEntry entry = (MineLayoutEntry) mineItem.getData();
        holder.setText(R.id.item_mine_name,entry.getName());
        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Clearing the flag on the entry object keeps the badge hidden when the row is
                // bound again, since the last step of convert rereads it.
                if (entry.isShowPoint()) {
                    entry.setShowPoint(false);
                    holder.setVisible(R.id.item_mine_view_point, false);
                    ((MainActivity) activity).hidePoint(4);
                }
                ActyUtils.toReplaceWeb(entry.getFunction_url());
            }
        });
        // If the icon cannot load, the default head drawable is shown instead.
        Glide.with(App.APP_CONTEXT)
                .load(entry.getImage_url())
                .apply(new RequestOptions().dontAnimate()
                        .dontTransform()
                        .error(R.drawable.icon_head))
                .into((ImageView) holder.getView(R.id.item_mine_img));
        // Visibility is set on every bind, both true and false, so a recycled holder does not keep
        // the badge from an earlier entry.
        holder.setVisible(R.id.item_mine_view_point, entry.isShowPoint());
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_minefunction_layout;
    }
}
