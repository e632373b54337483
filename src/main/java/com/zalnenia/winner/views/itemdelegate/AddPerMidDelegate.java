/*
 * List item delegate for items of type 16, each a HomeProductItem wrapping a MineLayoutEntry. The
 * row has two images: an icon from title_icon and a background from image_url. Each image goes
 * through the same GIF check, with its own placeholder for static loads. A tap opens the entry's
 * function URL through ActyUtils.toReplaceWeb, with no tracking record, unlike the type-15 row.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class AddPerMidDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 16;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem data = (HomeProductItem) item;
        // Throws ClassCastException if a type-16 item carries anything but a MineLayoutEntry.
        MineLayoutEntry me = (MineLayoutEntry) data.getData();
        holder.setText(R.id.tv_title,me.getName());

        // Icon: a non-empty title_icon containing ".gif" loads animated. Anything else loads
        // static with the icon placeholder.
        if (!TextUtils.isEmpty(me.getTitle_icon()) && me.getTitle_icon().contains(".gif")){
            Glide.with(App.APP_CONTEXT).asGif().load(me.getTitle_icon()).into((ImageView) holder.getView(R.id.iv_icon));
        }else {
            Glide.with(App.APP_CONTEXT).load(me.getTitle_icon())
                    .apply(new RequestOptions().dontAnimate().dontTransform().placeholder(R.drawable.icon_ap_dzhzysc))
                    .into((ImageView) holder.getView(R.id.iv_icon));
        }
        // Background: same rule applied to image_url, with a separate background placeholder and
        // target view.
        if (!TextUtils.isEmpty(me.getImage_url()) && me.getImage_url().contains(".gif")){
            Glide.with(App.APP_CONTEXT).asGif().load(me.getImage_url()).into((ImageView) holder.getView(R.id.iv_bg_01));
        }else {
            Glide.with(App.APP_CONTEXT).load(me.getImage_url())
                    .apply(new RequestOptions().dontAnimate().dontTransform().placeholder(R.drawable.bg_ap_dzhzysc))
                    .into((ImageView) holder.getView(R.id.iv_bg_01));
        }
        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ActyUtils.toReplaceWeb(me.getFunction_url());
            }
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_add_per_mid;
    }
}
