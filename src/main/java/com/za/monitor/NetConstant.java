/*
 * Holds the integer codes accepted by Monitor.setFilter, which Monitor turns into Content-Type
 * substrings. It also holds string constants naming OkHttp interceptor classes. The codes only
 * need to be distinct values that Monitor's switch recognises.
 */
package com.za.monitor;

public class NetConstant {

    /**
     * request类型，普通TEXT格式
     */
    public static final int REQUEST_TYPE_TEXT = 1;

    /**
     * request类型，普通IMAGE格式
     */
    public static final int REQUEST_TYPE_IMAGE = 2;

    /**
     * request类型，APPLICATION格式
     */
    public static final int REQUEST_TYPE_APPLICATION = 3;

    /**
     * request类型，MUL
     */
    public static final int REQUEST_TYPE_MUL = 4;

    /**
     * request类型，JSON
     */
    public static final int REQUEST_TYPE_JSON = 32;

    public static final String INTERCEPTOR_REAL = "RealInterceptorChain";

    public static final String INTERCEPTOR_BRIDGE = "BridgeInterceptor";

    public static final String INTERCEPTOR_CACHE = "CacheInterceptor";

    public static final String INTERCEPTOR_RETRY = "RetryAndFollowUpInterceptor";

}
