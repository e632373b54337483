package com.zalnenia.winner.bean.home;

/**
 * Section title row (type 5) with an optional "more" text and link. The icon is either a
 * drawable resource or a url; getIconRes() is null when no resource was set.
 */
public class HomeHeaderItem implements IMultiItem {

    private String title;
    private String more;
    private String link;
    private Integer iconRes;
    private String iconUrl;
    private int spanSize = 4;

    public HomeHeaderItem() {
    }

    public HomeHeaderItem(String title, String more, String link, int iconRes) {
        this.title = title;
        this.more = more;
        this.link = link;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMore() {
        return more;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int getItemType() {
        return 5;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    /** The whole row of the 4-column home grid unless set otherwise. */
    @Override
    public int getSpanSize() {
        return spanSize;
    }
}
