package com.za.data;

/**
 * One page timing sample, of a native page (activity) or an H5 page, sent inside AppPerData.
 */
public class PageData {

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_H5 = "h5";

    private String type;
    /** The measured value passed by the caller. */
    private float hour;
    private String pageId;
    private long time;
    /** Free heap of the process when the sample was taken. */
    private long freeMem;
    private String h5Url;
    private String h5PageName;

    public PageData() {
    }

    public void setActivityData(float hour, String pageId, long time, long freeMem) {
        this.type = TYPE_ACTIVITY;
        this.hour = hour;
        this.pageId = pageId;
        this.time = time;
        this.freeMem = freeMem;
    }

    public void setH5Data(float hour, String pageId, long time, long freeMem, String h5Url, String h5PageName) {
        this.type = TYPE_H5;
        this.hour = hour;
        this.pageId = pageId;
        this.time = time;
        this.freeMem = freeMem;
        this.h5Url = h5Url;
        this.h5PageName = h5PageName;
    }
}
