/*
 * Static replacements for HttpURLConnection calls that time and report plain URL connections.
 * openConnection creates the connection and stores a NetData keyed by the URL, holding the start
 * time, URL, method and host. getResponseCode later sends the request, adds the status code and
 * response time to that record, and passes it to the optional uploader and to EventManager. A
 * record is reported only if openConnection ran first for an equal URL.
 */
package com.za.monitor;

import com.google.gson.Gson;
import com.za.data.NetData;
import com.za.deviceinfo.EventManager;
import com.za.util.ZALog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class NetworkMonitor {

    private static final String TAG = "NetworkMonitor";

    /**
     * Hashtable synchronizes each call, so threads can share it. getResponseCode leaves the entry
     * in place, and a later openConnection of an equal URL replaces it with a fresh record.
     */
    private static Hashtable<URL, NetData> reportContainer = new Hashtable<>();

    /**
     * Optional; getResponseCode skips the upload while this is null.
     */
    private static NetworkUploader networkUploader;



    public static HttpURLConnection openConnection(URL url) throws IOException {

        if (reportContainer.contains(url.toString())) {
            reportContainer.remove(url.toString());
        }

        ZALog.d(TAG, "进入自定义的openConnection()方法");



        NetData data = new NetData();

        // Opening only creates the connection object, so the time taken next marks its creation,
        // not when the request is sent.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        long end = System.currentTimeMillis();
        data.setReqTime(end);
        String urlRequest = url.getProtocol() + "://" + url.getAuthority() + url.getFile();
        StringBuilder sb = new StringBuilder();
        sb.append("URL" + ":" + urlRequest);

        data.setUrl(urlRequest);
        // Read before the caller can call setRequestMethod, so this holds HttpURLConnection's
        // default, GET.
        data.setMethod(conn.getRequestMethod());
        data.setHost(url.getHost());

        ZALog.d(TAG, sb.toString());

        reportContainer.put(url, data);

        return conn;

    }


    public static int getResponseCode(HttpURLConnection conn) throws IOException {

        ZALog.d(TAG, "进入自定义的getResponseCode()方法");

        //向服务器发送请求，获取状态码
        int code = conn.getResponseCode();

        ZALog.d(TAG, "responseCode:" + code);


        URL url = conn.getURL();
        ZALog.d(TAG, "url:" + url.toString());

        // Only URLs first opened through openConnection above are completed and passed to the
        // uploader and to EventManager.
        if (reportContainer.containsKey(url)) {
            ZALog.d(TAG, url.toString() + "已经发起过请求");
            NetData data = reportContainer.get(url);
            data.setResCode(code);
            // The record's span runs from creating the connection to reading the status code.
            long end = System.currentTimeMillis();
            data.setResTime(end);

            if (networkUploader != null) {
                networkUploader.setNetworkJson(data);
            }
            EventManager.getInstance().setNetData(data);

            ZALog.d(TAG, "HttpURLConnection请求响应信息:" + gson.toJson(data));
        }

        return code;
    }


    /**
     * Static, so it is initialized when the class loads, before any of the methods above can run;
     * it is used only to log records as JSON.
     */
    private static final Gson gson = new Gson();

}
