package com.za.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Plain HttpURLConnection requests of the SDK. OkHttp is not used on purpose: OkHttpHooker hooks
 * OkHttp calls and fetches the client ip through sendRequest, so going through OkHttp here would
 * re-enter the hook.
 */
public class HttpDevUtil {

    private static final String TAG = "HttpDevUtil";

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    public static int TIMEOUT = 15000;

    /** Oldest entries are dropped past this many waiting uploads. */
    private static final int MAX_QUEUE = 100;

    /**
     * Uploads that failed, as {path, json}, sent again after the next upload that succeeds, to the
     * collector Constant.SERVER_HEAD names then. Created by initQueue, or by the first upload if
     * that comes earlier.
     */
    private static LinkedList<String[]> queue = null;

    public static synchronized void initQueue() {
        if (null == queue) {
            queue = new LinkedList<>();
        }
    }

    /**
     * GETs url and returns the body as UTF-8 text. Throws on a connection failure or an HTTP
     * status of 400 or more.
     */
    public static String sendRequest(String url) throws IOException {
        HttpURLConnection conn = open(url, "GET");
        return readReply(conn);
    }

    /**
     * POSTs body with the given Content-Type and returns the reply text. Throws like sendRequest.
     */
    public static String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readReply(conn);
    }

    /**
     * POSTs json to the collector's path. On failure it is queued and null is returned; on success
     * the queued uploads are sent again in order, stopping at the first that fails.
     */
    public static synchronized String postJson(String path, String json) {
        initQueue();
        String reply;
        try {
            reply = post(Constant.getUrl(path), CONTENT_TYPE_JSON, json.getBytes("UTF-8"));
        } catch (IOException e) {
            ZALog.e(TAG, "upload failed, queued: " + path + " " + e);
            queue.addLast(new String[]{path, json});
            if (queue.size() > MAX_QUEUE) {
                queue.removeFirst();
            }
            return null;
        }
        while (!queue.isEmpty()) {
            String[] item = queue.getFirst();
            try {
                post(Constant.getUrl(item[0]), CONTENT_TYPE_JSON, item[1].getBytes("UTF-8"));
                queue.removeFirst();
            } catch (IOException e) {
                ZALog.e(TAG, "resend failed: " + item[0] + " " + e);
                break;
            }
        }
        return reply;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String readReply(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " from " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
