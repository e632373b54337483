/*
 * Callback that receives completed HttpURLConnection records from NetworkMonitor.getResponseCode.
 */
package com.za.monitor;

import com.za.data.NetData;

public interface NetworkUploader {

    void setNetworkJson(NetData data);
}
