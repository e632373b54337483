package com.za.monitor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.za.deviceinfo.EventManager;
import com.za.zastatistics.ZAStatisticsManager;
import com.zalnenia.winner.AppTestSupport;
import com.zalnenia.winner.consts.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendStub;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Network monitoring in its host: does by hand what the build-time weaver does (this build has
 * none) for two of the app's requests to the backend stand-in, one through HttpURLConnection and
 * one through OkHttp, then prints what the statistics collector stand-in received. Run it with
 * the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorRun {

    @Test
    public void run() throws Exception {
        BackendStub backend = BackendStub.start(0);
        try {
            HttpUrl.getInstance().loadURL(backend.head());
            ZAStatisticsManager.getInstance().setNetMonitorSwitch(true);
            // Woven HttpURLConnection code: url.openConnection() and conn.getResponseCode().
            HttpURLConnection conn = NetworkMonitor.openConnection(new URL(HttpUrl.URL_CHECKVERSION));
            NetworkMonitor.getResponseCode(conn);
            conn.disconnect();
            // Woven OkHttp code: each interceptor's chain.proceed(request).
            new OkHttpClient.Builder().addInterceptor(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request()))
                    .build().newCall(new Request.Builder().url(HttpUrl.HOME_NOTICE + "?orgCode=86").build()).execute().close();
            EventManager.getInstance().flushAppPerData();
            AppTestSupport.waitUntil(() -> !backend.main.perfs.isEmpty());
            for (JsonObject upload : backend.main.perfs) {
                for (JsonElement net : upload.getAsJsonArray("netDatas")) {
                    JsonObject data = net.getAsJsonObject();
                    System.out.println(data.get("method").getAsString() + " " + data.get("url").getAsString()
                            + " -> " + data.get("resCode").getAsInt() + ", requested " + data.get("reqTime").getAsLong()
                            + ", answered " + data.get("resTime").getAsLong());
                }
            }
        } finally {
            backend.stop();
        }
    }
}
