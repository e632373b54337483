package com.zalnenia.winner.amodule.main.bean;

/**
 * What a web page asks to share. scence picks the target: 0 WeChat friends, 1 Moments,
 * 2 WeCom. The field names match the JSON keys.
 */
public class ShareResponse {

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private String content;
    private int scence;

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getContent() {
        return content;
    }

    public int getScence() {
        return scence;
    }
}
