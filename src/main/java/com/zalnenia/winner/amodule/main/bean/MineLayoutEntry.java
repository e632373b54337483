package com.zalnenia.winner.amodule.main.bean;

import java.io.Serializable;

/**
 * One configured entry of a layout group (mine grid, recruit, study, lecturers). The field names
 * match the JSON keys; title_name, sort and showPoint are filled in on the client.
 */
public class MineLayoutEntry implements Serializable {

    private String name;
    private String image_url;
    private String function_url;
    private String title_icon;
    private String title_name;
    /** Lecturer score as text, e.g. "4.5". */
    private String detail;
    /** Position inside its group. */
    private int sort;
    /** Shows the red dot on the entry. */
    private boolean showPoint;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getFunction_url() {
        return function_url;
    }

    public String getTitle_icon() {
        return title_icon;
    }

    public String getTitle_name() {
        return title_name;
    }

    public void setTitle_name(String title_name) {
        this.title_name = title_name;
    }

    public String getDetail() {
        return detail;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isShowPoint() {
        return showPoint;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }
}
