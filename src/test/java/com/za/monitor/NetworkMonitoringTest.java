package com.za.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.zastatistics.ZAStatisticsManager;
import com.zalnenia.winner.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * J28: what the build-time weaver would do, done by hand: an OkHttp interceptor that calls
 * OkHttpHooker around the call, and an HttpURLConnection opened through NetworkMonitor.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitoringTest extends AppTestSupport {

    /**
     * Holds the SERVER_HEAD value from before the test so switchOff can put it back.
     */
    private String serverHead;

    @Before
    public void collectAtTheStandIn() {
        serverHead = Constant.SERVER_HEAD;
        Constant.SERVER_HEAD = backend.head().substring(0, backend.head().length() - 1);
        // Switched on before any call is made, so every hooked call below is captured.
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(true);
    }

    @After
    public void switchOff() {
        // Both static settings outlive the test, so they are reset in the reverse order of setup.
        ZAStatisticsManager.getInstance().setNetMonitorSwitch(false);
        Constant.SERVER_HEAD = serverHead;
    }

    @Test
    public void eachHookedCallIsUploadedWithThePerformanceData() throws Exception {
        // The OkHttp record is found later by this url, with no query, because the form data
        // travels in the body.
        String list = backend.head() + "mapp-web/api/v1/customer/mycustomer_list";
        // The interceptor passes its own chain and request to the hooker, whose returned Response
        // is what execute() hands back to the caller.
        Response response = client(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request()))
                .newCall(post(list, "application/x-www-form-urlencoded", "agentCode=1004&deal=2")).execute();
        assertTrue(response.body().string().contains("张伟"));
        String home = backend.head() + "mapp-web/user/osr/home?agentCode=1004";
        // Opening and reading the code through NetworkMonitor stands in for the woven
        // url.openConnection() and conn.getResponseCode().
        HttpURLConnection conn = NetworkMonitor.openConnection(new URL(home));
        assertEquals(200, NetworkMonitor.getResponseCode(conn));

        // Both calls arrive in one flush; the GET record is keyed with its "?agentCode=1004"
        // query.
        Map<String, JsonObject> sent = uploaded();
        JsonObject call = sent.get(list);
        assertEquals("POST", call.get("method").getAsString());
        // host holds the bare host, without port or path.
        assertEquals("127.0.0.1", call.get("host").getAsString());
        assertEquals(200, call.get("resCode").getAsInt());
        // The answer time is never earlier than the request time for a completed call.
        assertTrue(call.get("resTime").getAsLong() >= call.get("reqTime").getAsLong());
        assertEquals("GET", sent.get(home).get("method").getAsString());
        assertEquals(200, sent.get(home).get("resCode").getAsInt());
    }

    @Test
    public void aFailedCallReachesTheCallerAsIOExceptionAndIsRecorded() throws Exception {
        // Binding port 0 and closing the socket at once leaves a local port with no listener, so
        // connecting to it fails.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The hook's index is appended, giving "...?hook=0" and "...?hook=1", so each hook leaves
        // a record under its own key.
        String url = "http://127.0.0.1:" + port + "/mapp-web/user/osr/home?hook=";
        // proceed is a plain interceptor, handed to the second hook together with the chain
        // instead of the request.
        Interceptor proceed = chain -> chain.proceed(chain.request());
        // Covers both hookCallProceedOk3dot2 forms: (chain, request) and (interceptor, chain).
        Interceptor[] hooks = {chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request()),
                chain -> OkHttpHooker.hookCallProceedOk3dot2(proceed, chain)};
        for (int i = 0; i < hooks.length; i++) {
            try {
                client(hooks[i]).newCall(new Request.Builder().url(url + i).build()).execute();
                // Reached only if a hook returned normally instead of passing the connection
                // failure on.
                fail("no IOException");
            } catch (IOException expected) {
                // the caller sees the connection failure itself
            }
        }
        Map<String, JsonObject> sent = uploaded();
        for (int i = 0; i < hooks.length; i++) {
            JsonObject record = sent.get(url + i);
            // A failed call is still recorded, with a non-empty errorDes and a positive reqTime
            // even though no response came.
            assertTrue(record.get("errorDes").getAsString().length() > 0);
            assertEquals("GET", record.get("method").getAsString());
            assertEquals("127.0.0.1", record.get("host").getAsString());
            assertTrue(record.get("reqTime").getAsLong() > 0);
        }
    }

    @Test
    public void theContentTypeFilterSkipsMultipartAndJsonCalls() throws Exception {
        // Filters add up: after both calls, a request whose Content-Type is multipart or JSON is
        // left out.
        Monitor.getInstance().setFilter(NetConstant.REQUEST_TYPE_MUL);
        Monitor.getInstance().setFilter(NetConstant.REQUEST_TYPE_JSON);
        OkHttpClient client = client(chain -> OkHttpHooker.hookCallProceedOk3dot2(chain, chain.request()));
        String head = backend.head() + "mapp-web/user/osr/home?agentCode=1004&type=";
        client.newCall(post(head + "json", "application/json", "{}")).execute().close();
        client.newCall(post(head + "mul", "multipart/form-data; boundary=b", "--b--")).execute().close();
        client.newCall(post(head + "text", "text/plain", "hi")).execute().close();
        // A GET with no body has no content type, so the filter does not drop it.
        client.newCall(new Request.Builder().url(head + "none").build()).execute().close();

        Map<String, JsonObject> sent = uploaded();
        assertNull(sent.get(head + "json"));
        assertNull(sent.get(head + "mul"));
        assertEquals(200, sent.get(head + "text").get("resCode").getAsInt());
        assertEquals(200, sent.get(head + "none").get("resCode").getAsInt());
    }

    /**
     * Each call site gets a fresh client whose only application interceptor is the given hook.
     */
    private static OkHttpClient client(Interceptor hook) {
        return new OkHttpClient.Builder().addInterceptor(hook).build();
    }

    /**
     * The header and the body's media type carry the same type string, e.g. "application/json".
     */
    private static Request post(String url, String type, String body) {
        return new Request.Builder().url(url).header("Content-Type", type)
                .post(RequestBody.create(MediaType.parse(type), body)).build();
    }

    /** Flushes EventManager's performance data and returns the network records the collector got, by url. */
    private Map<String, JsonObject> uploaded() {
        // perfs keeps every upload of this test, so the size is taken before the flush and the
        // wait is for at least one more upload.
        int before = backend.main.perfs.size();
        EventManager.getInstance().flushAppPerData();
        waitUntil(() -> backend.main.perfs.size() > before);
        Map<String, JsonObject> byUrl = new HashMap<>();
        // Earlier uploads are included as well; a url that appears twice keeps its last record.
        for (JsonObject upload : backend.main.perfs) {
            for (JsonElement net : upload.getAsJsonArray("netDatas")) {
                byUrl.put(net.getAsJsonObject().get("url").getAsString(), net.getAsJsonObject());
            }
        }
        return byUrl;
    }
}
