/*
 * Binds the notice row (type 2) into a CarouselView that scrolls through the item's notice list.
 * Every bind replaces the list, restarts looping and sets a click listener.
 */
package com.zalnenia.winner.views.itemdelegate;

import com.zalnenia.winner.R;
import com.zalnenia.winner.bean.home.HomeNoticeItem;
import com.zalnenia.winner.bean.home.IMultiItem;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.CarouselView;
import com.zalnenia.winner.views.recyclerview.ItemViewDelegate;
import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Description : 首页公告
 */

public class HomeNoticeDelegate implements ItemViewDelegate<IMultiItem> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_home_notice;
    }

    @Override
    public boolean isForViewType(IMultiItem item, int position) {
        return item.getItemType() == 2;
    }

    @Override
    public void convert(ViewHolder holder, IMultiItem item, int position) {
        CarouselView carouselView = holder.getView(R.id.carousel_view);
        carouselView.updateListAndView(((HomeNoticeItem) item).getNoticeList(), 2000);
        carouselView.startLooping();

        // Every notice opens the same page, whichever one was tapped, with the stored org_code
        // appended as a query parameter ("" if none is stored).
        carouselView.setOnItemClickListener(clickPosition ->
                ActyUtils.toWeb(HttpUrl.NOTICE_PAGE + "?orgCode=" + SPUtil.getInstence().getString("org_code", "")));
    }
}
