package com.za.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Performance batch of one device and session: page samples, network records and the last crash.
 * Each list keeps at most MAX_SIZE entries (oldest dropped), so it stays bounded while nothing
 * flushes it.
 */
public class AppPerData {

    /** readyUpload() turns true once this many page and network records are held. */
    public static final int UPLOAD_SIZE = 20;
    public static final int MAX_SIZE = 200;

    private String deviceId;
    private String sessionId;
    private String appKey;
    private String deviceModel;
    private List<PageData> pageDatas = new ArrayList<>();
    private List<NetData> netDatas = new ArrayList<>();

    public CrashData crashData;

    public AppPerData() {
    }

    public AppPerData(String deviceId, String sessionId, String appKey, String deviceModel) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.deviceModel = deviceModel;
    }

    public void addPageData(PageData pageData) {
        pageDatas.add(pageData);
        if (pageDatas.size() > MAX_SIZE)
            pageDatas.remove(0);
    }

    public void addNetData(NetData netData) {
        netDatas.add(netData);
        if (netDatas.size() > MAX_SIZE)
            netDatas.remove(0);
    }

    public boolean readyUpload() {
        return pageDatas.size() + netDatas.size() >= UPLOAD_SIZE;
    }

    /**
     * Copies other's ids and crash data, and its lists into new lists of this object, so a later
     * clear() of either leaves the other intact.
     */
    public void setAppPerData(AppPerData other) {
        this.deviceId = other.deviceId;
        this.sessionId = other.sessionId;
        this.appKey = other.appKey;
        this.deviceModel = other.deviceModel;
        this.pageDatas = new ArrayList<>(other.pageDatas);
        this.netDatas = new ArrayList<>(other.netDatas);
        this.crashData = other.crashData;
    }

    /**
     * Empties the records and drops the crash data; the ids stay.
     */
    public void clear() {
        pageDatas.clear();
        netDatas.clear();
        crashData = null;
    }
}
