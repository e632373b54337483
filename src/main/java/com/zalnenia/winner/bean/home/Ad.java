package com.zalnenia.winner.bean.home;

/**
 * One login ad, parsed from the layout-ad response; the field names match its JSON keys.
 */
public class Ad {

    private String id;
    private String sort;
    private String title;
    private String image_url;
    private String function_url;

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getFunction_url() {
        return function_url;
    }

    public void setFunction_url(String function_url) {
        this.function_url = function_url;
    }
}
