/*
 * List item delegate for ad blocks of type 7, each a HomeProductItem wrapping a
 * LayoutsBean.Layout. convert fills a title row (icon, title, "more" label) and an ad image.
 * Tapping "more" opens more_link, and tapping the ad opens function_url, both through
 * ActyUtils.toReplaceWeb.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.LayoutsBean;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HomeAdDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 7;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem titleAndMore = (HomeProductItem) item;
        LayoutsBean.Layout layout = ((LayoutsBean.Layout) titleAndMore.getData());
        // The title icon is always loaded as a plain image, with no GIF check and no placeholder.
        Glide.with(App.APP_CONTEXT).load(layout.getTitle_icon()).into((ImageView) holder.getView(R.id.iv_icon));
        holder.setText(R.id.tv_title,layout.getTitle_name());
        holder.setText(R.id.tv_more,layout.getMore_name());
        // Opens more_link, a separate link from the ad image's function_url.
        holder.setOnClickListener(R.id.tv_more, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ActyUtils.toReplaceWeb(layout.getMore_link());
            }
        });
        // Ad image: a non-empty URL containing ".gif" loads animated. Otherwise the image loads
        // with a placeholder and a 600 ms cross-fade in.
        if (!TextUtils.isEmpty(layout.getImage_url()) && layout.getImage_url().contains(".gif")){
            Glide.with(App.APP_CONTEXT).asGif().load(layout.getImage_url()).into((ImageView) holder.getView(R.id.iv_ad));
        }else {
            Glide.with(App.APP_CONTEXT)
                    .load(layout.getImage_url())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_ad_placeholder))
                    .transition(DrawableTransitionOptions.withCrossFade(600))
                    .into((ImageView) holder.getView(R.id.iv_ad));
        }
        // This listener is a plain lambda rather than a NoDoubleClickListener, so the click is
        // reported to Sensors analytics by hand after navigation.
        holder.setOnClickListener(R.id.iv_ad,v -> {
            ActyUtils.toReplaceWeb(layout.getFunction_url());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_ad;
    }
}
