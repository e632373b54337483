/*
 * Write-only record of one network call: callers fill it through the setters and set the public
 * logtime directly, and the values come back out only through Gson's JSON inside AppPerData and
 * through toString, since the class has no getters.
 */
package com.za.data;

/**
 * One monitored network call, sent inside AppPerData (Gson field names are the JSON keys).
 */
public class NetData {

    private String url;
    private String host;
    private String ip;
    private String method;
    private String netStatus;
    /**
     * Stays 0 until setResCode is called, so toString and the JSON then show 0.
     */
    private int resCode;
    private String message;
    private String errorDes;
    /**
     * reqTime and resTime are stored as given; nothing here checks their order or works out a
     * duration from them.
     */
    private long reqTime;
    private long resTime;

    /** When the record was handed to EventManager. */
    public long logtime;

    public NetData() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    public void setResTime(long resTime) {
        this.resTime = resTime;
    }

    @Override
    public String toString() {
        return "NetData{url=" + url + ", host=" + host + ", ip=" + ip + ", method=" + method
                + ", netStatus=" + netStatus + ", resCode=" + resCode + ", message=" + message
                + ", errorDes=" + errorDes + ", reqTime=" + reqTime + ", resTime=" + resTime
                + ", logtime=" + logtime + "}";
    }
}
