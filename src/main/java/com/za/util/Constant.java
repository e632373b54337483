package com.za.util;

/**
 * Addresses of the statistics collector. SERVER_HEAD may be changed at run time (e.g. by the app
 * or by tests pointing at a local server); every path below is appended to it when a request is made.
 */
public class Constant {

    /** Broadcast action of the visual manager, "zastatics." + app key; set by EventManager.registApp. */
    public static String VISUAL_ACTION = "";

    /** Scheme, host and optional port of the collector, without a trailing "/". */
    public static String SERVER_HEAD = "https://file.example";

    /** One event (AutoPointInfo) per POST, JSON body. */
    public static final String PATH_EVENT = "/collect/event";
    /** The device info (AutoPointInfo as collected at init), JSON body. */
    public static final String PATH_DEVICE = "/collect/device";
    /** Performance data (AppPerData), JSON body. */
    public static final String PATH_PERF = "/collect/perf";
    /** Screenshot upload, "?id=<md5 of the file>" is appended; raw image body. */
    public static final String PATH_FILE = "/file";

    public static String getUrl(String path) {
        return SERVER_HEAD + path;
    }
}
