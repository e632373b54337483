/*
 * List item delegate for items of type 15, each a HomeProductItem whose data is a MineLayoutEntry.
 * convert shows the entry's name and loads its image. A URL containing ".gif" is loaded as an
 * animated GIF, and any other URL as a static image with a placeholder. A tap builds a TrackBean
 * with the event name, module name and module type, then opens the entry's function URL through
 * ActyUtils.toReplaceWeb.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.TrackBean;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class AddPerBeforeDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 15;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        // The casts assume every type-15 item wraps a MineLayoutEntry. Any other payload throws
        // ClassCastException here.
        HomeProductItem data = (HomeProductItem) item;
        MineLayoutEntry me = (MineLayoutEntry) data.getData();
        holder.setText(R.id.tv_title,me.getName());
        String url = me.getImage_url();
        // Only a non-empty URL containing ".gif" takes the animated path. Empty, null or other
        // URLs fall through to the static load below.
        if (!TextUtils.isEmpty(url) && url.contains(".gif")){
            Glide.with(App.APP_CONTEXT).asGif().load(url).into((ImageView) holder.getView(R.id.iv_icon));
        }else {
            // Loads without animation or transformation and shows the placeholder until the image
            // arrives.
            Glide.with(App.APP_CONTEXT)
                    .load(me.getImage_url())
                    .apply(new RequestOptions().dontAnimate().dontTransform().placeholder(R.drawable.icon_add_p_dxwj))
                    .into((ImageView) holder.getView(R.id.iv_icon));
        }
        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The tracking record is built fresh on each tap, using the entry captured when
                // this row was bound.
                TrackBean trackBean = new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name(me.getName());
                trackBean.setModular_type(me.getTitle_name());
                ActyUtils.toReplaceWeb(me.getFunction_url(), trackBean);
            }
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_per_before;
    }
}
