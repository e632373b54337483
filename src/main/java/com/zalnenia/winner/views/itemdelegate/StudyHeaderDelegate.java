/*
 * Binds the item type 22 section headers for the study list from a MineDataBean: a title, an
 * optional "more" label and an optional cover image. The more label's visibility and click follow
 * function_url. The cover's visibility follows image_url, and its click follows more_link, so the
 * cover can open a different page than the more label.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.ConfigMineLayoutsBean;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class StudyHeaderDelegate implements ItemViewDelegate<IMultiItem> {

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 22;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        HomeProductItem bean = (HomeProductItem) item;
        final ConfigMineLayoutsBean.MineDataBean mineData =
                (ConfigMineLayoutsBean.MineDataBean) bean.getData();

        holder.setText(R.id.tv_title, mineData.getName());
        // Captured in a final local, so the click handler uses the URL from this bind.
        final String functionUrl = mineData.getFunction_url();
        // A null or empty function_url hides the more label. The click handler checks again, so an
        // empty URL never opens.
        holder.setVisible(R.id.tv_more, !TextUtils.isEmpty(functionUrl));
        holder.setOnClickListener(R.id.tv_more, new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!TextUtils.isEmpty(functionUrl)) {
                    ActyUtils.toReplaceWeb(functionUrl);
                }
            }
        });

        // Without an image URL the cover view is hidden rather than showing the placeholder.
        if (!TextUtils.isEmpty(mineData.getImage_url())) {
            holder.setVisible(R.id.iv_cover, true);
            Glide.with(App.APP_CONTEXT)
                    .load(mineData.getImage_url())
                    .apply(new RequestOptions().dontAnimate().
                            placeholder(R.drawable.study_content_model)
                            .error(R.drawable.study_content_model))
                    .into((ImageView) holder.getView(R.id.iv_cover));
        } else {
            holder.setVisible(R.id.iv_cover, false);
        }

        // When more_link is null or empty, this method sets no listener on the cover.
        if (!TextUtils.isEmpty(mineData.getMore_link())) {
            holder.setOnClickListener(R.id.iv_cover, new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    ActyUtils.toReplaceWeb(mineData.getMore_link());
                }
            });
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_study_header;
    }

}
