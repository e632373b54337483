package com.zalnenia.winner.bean.home;

import java.util.List;

/**
 * Banner carousel row. Type 1 by default (21 selects the second banner style); spans the whole
 * 4-column home grid unless set otherwise. The list is null when there are no banners.
 */
public class HomeBannerItem implements IMultiItem {

    private List<Banner> bannerList;
    private int itemType = 1;
    private int spanSize = 4;

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }
}
