package com.zalnenia.winner.bean.home;

/**
 * One banner page: the image and the page it opens.
 */
public class Banner {

    private String imgUrl;
    private String linkUrl;

    public Banner() {
    }

    public Banner(String imgUrl, String linkUrl) {
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
