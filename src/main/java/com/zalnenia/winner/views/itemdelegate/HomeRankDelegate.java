/*
 * Binds one leaderboard row (type 8) from a Boards.Board: name, count with the 件 unit, premium
 * text, a circle-cropped avatar and a medal flag picked by rank.
 */
package com.zalnenia.winner.views.itemdelegate;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.bean.home.Boards;
import com.zalnenia.winner.bean.home.HomeProductItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

public class HomeRankDelegate implements ItemViewDelegate<IMultiItem> {


    /**
     * Medal drawables for ranks 1 to 3, indexed by rank minus one.
     */
    int[] rankIcon = new int[]{R.drawable.icon_rank_1, R.drawable.icon_rank_2, R.drawable.icon_rank_3};

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_rank;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 8;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem multiItem, int position) {
        HomeProductItem item = (HomeProductItem) multiItem;

        Boards.Board data = (Boards.Board) item.getData();
        holder.setText(R.id.tv_name, data.getName());
        // Example: a count of 12 is shown as "12件".
        holder.setText(R.id.tv_count, String.format("%s件", data.getCount()));
        holder.setText(R.id.tv_premium, String.format("承保标保：%s", data.getPremium()));
        String photo = data.getPhoto();
        // A relative photo path gets URLHEAD_HTTP prepended. A failed or empty load shows
        // icon_head.
        if (!TextUtils.isEmpty(photo) && !photo.startsWith("http")) {
            photo = HttpUrl.URLHEAD_HTTP + photo;
        }

        Glide.with(App.APP_CONTEXT).load(photo).apply(new RequestOptions().dontAnimate()
                .dontTransform()
                .circleCrop().error(R.drawable.icon_head)).into((ImageView) holder.getView(R.id.iv_avatar));
        try {
            // Rank 1 maps to index 0 and rank 3 to index 2, and rank 4 wraps back to index 0. Rank
            // 0 gives index -1, which throws; the exception is caught, so the flag keeps whatever
            // image the holder last had.
            holder.setImageResource(R.id.iv_rank_flag, rankIcon[(data.getRank() - 1) % 3]);
        } catch (Exception e) {

        }
    }
}
