/*
 * Binds a hot-product card (type 6): name, remark and cover image from a Products.Product held by
 * a HomeProductItem. The Glide options are built once in the constructor and shared by every bind.
 * A tap opens the product's request URL.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.bean.home.Products;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Desctipion : 热门产品
 */

public class HomeProductDelegate implements ItemViewDelegate<IMultiItem> {

    RoundedCorners roundedCorners;
    RequestOptions options;

    public HomeProductDelegate() {
        // Built once per delegate: corners of radius 10 px, with the decoded image capped at
        // 300×300. Every cover load reuses them.
        roundedCorners = new RoundedCorners(10);
        options = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_product;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 6;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem multiItem, int position) {
        // The data is cast again at each use. It must be a Products.Product, or the cast throws.
        HomeProductItem productItem = (HomeProductItem) multiItem;
        holder.setText(R.id.tv_product_name, ((Products.Product) productItem.getData()).getProduct_name());
        holder.setText(R.id.tv_desc, ((Products.Product) productItem.getData()).getRemark());
        // img_url is always prefixed with URLHEAD_HTTP, so it is treated as a path relative to the
        // server.
        Glide.with(App.APP_CONTEXT).load(HttpUrl.URLHEAD_HTTP + ((Products.Product) productItem.getData()).getImg_url()).apply(options)
                .into((ImageView) holder.getView(R.id.iv_cover));

        holder.setItemClick(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 点击跳转产品
                ActyUtils.toReplaceWeb(((Products.Product) productItem.getData()).getReq_url());
            }
        });
    }
}
