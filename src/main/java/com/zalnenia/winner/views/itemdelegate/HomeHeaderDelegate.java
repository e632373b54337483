/*
 * Binds a section header (type 5): a title, a "more" label that opens the header's link, and an
 * icon. The icon comes from a resource id, a remote URL or a default drawable, in that order of
 * preference.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeHeaderItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.StringUtil;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Description : 头部信息
 */

public class HomeHeaderDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_header;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 5;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem multiItem, int position) {
        HomeHeaderItem item = (HomeHeaderItem) multiItem;
        holder.setText(R.id.tv_title, item.getTitle());
        // 有 更多 需要显示
        holder.setText(R.id.tv_more, item.getMore());

        // A resource id wins. A URL is loaded circle-cropped and falls back to icon_hot_product if
        // loading fails. With neither, the default is set directly.
        if (item.getIconRes() != null) {
            holder.setImageResource(R.id.iv_icon, item.getIconRes());
        } else if (!TextUtils.isEmpty(item.getIconUrl())) {
            Glide.with(App.APP_CONTEXT).load(item.getIconUrl())
                    .apply(new RequestOptions().dontAnimate()
                            .dontTransform()
                            .circleCrop()
                            .error(R.drawable.icon_hot_product))
                    .into((ImageView) holder.getView(R.id.iv_icon));
        } else {
            holder.setImageResource(R.id.iv_icon, R.drawable.icon_hot_product);
        }
        holder.setOnClickListener(R.id.tv_more,new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With an empty link, tapping "more" does nothing.
                if (!StringUtil.isEmpty(item.getLink()))
                ActyUtils.toReplaceWeb(item.getLink());
            }
        });
    }
}
