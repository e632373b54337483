/*
 * Keeps a process-wide list of content-type filters that decides which OkHttp requests the network
 * hooks leave unrecorded. Callers get the one shared instance from getInstance and add NetConstant
 * codes with setFilter. The hooks in OkHttpHooker call isFilted after each request completes, and
 * a hit makes them return the response without building or storing a record.
 */
package com.za.monitor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class Monitor {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile Monitor instance;

    /**
     * Filter codes in the order they were added; duplicates are kept and simply tested again.
     */
    private List<Integer> monitorList = null;

    private boolean debug;

    private Monitor() {
        monitorList = new ArrayList<>();
    }

    /**
     * 获取Monitor单例
     *
     * @return 返回Monitor的实例对象
     */
    public static Monitor getInstance() {

        if (instance == null) {
            synchronized (Monitor.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (instance == null) {
                    instance = new Monitor();
                }
            }
        }

        return instance;

    }


    public void start(Context context) {

    }


    public void start(Context context, boolean debug) {
        this.debug = debug;
        start(context);

    }




    /**
     * 设置过滤形式
     *
     * @param filter 见NetConstant中的REQUEST_TYPE_*
     */
    public void setFilter(int filter) {

        if (null == monitorList) {
            monitorList = new ArrayList<>();
        }
        monitorList.add(filter);

    }

    /**
     * 判断此Request的Content-Type是否在过滤列表中，在则不进行监听
     *
     * @param request
     * @return 命中过滤条件时返回true
     */
    public boolean isFilted(Request request) {

        // With no filters nothing is excluded, so every request is recorded.
        if (null == monitorList || monitorList.size() == 0) {
            return false;
        }

        try {

            String contentType = request.header("Content-Type");

            for (int filted : monitorList) {

                // A filter matches by substring on the raw header: REQUEST_TYPE_JSON maps to
                // "json", so "application/json; charset=utf-8" matches, and
                // REQUEST_TYPE_APPLICATION matches it too. A missing header or an unmapped code
                // makes a null here. The call then throws, the catch logs it, and the method
                // returns false without testing the remaining filters.
                if (contentType.contains(getContentType(filted))) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据requestType获取对应的contentType
     *
     * @param requestType
     * @return 未知类型返回null
     */
    private String getContentType(int requestType) {

        // Maps each of the five NetConstant codes to the substring searched for in Content-Type;
        // any other code falls to default and gives null.
        switch (requestType) {

            case NetConstant.REQUEST_TYPE_TEXT:
                return "text";

            case NetConstant.REQUEST_TYPE_IMAGE:
                return "image";

            case NetConstant.REQUEST_TYPE_APPLICATION:
                return "application";

            case NetConstant.REQUEST_TYPE_MUL:
                return "multipart";

            case NetConstant.REQUEST_TYPE_JSON:
                return "json";

            default:
                break;


        }

        return null;

    }
}
