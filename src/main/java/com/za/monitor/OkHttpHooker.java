/*
 * Static hooks run in place of OkHttp interceptor and route-failure code, building one NetData
 * record per request and handing it to EventManager. The two hookCallProceedOk3dot2 overloads time
 * the call and skip requests that Monitor filters. They then fill in the URL, host, client IP,
 * method, network type, status and message. On failure they report through recordFailure and
 * rethrow. hookGetLastConnectException puts a route error on the same record. Records sit in a
 * table keyed by Request, so a later hook finds what an earlier hook stored for an equal Request.
 * The hooks are static synchronized, so calls made through them run one at a time.
 */
package com.za.monitor;

import android.app.Fragment;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.za.data.NetData;
import com.za.deviceinfo.EventManager;
import com.za.util.HttpDevUtil;
import com.za.util.ZALog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;

public class OkHttpHooker {

    private static final String TAG = "OkHttpHooker";

    /**
     * Entries are added or replaced after each recorded call and are never removed in this class.
     */
    private static Hashtable<Request, NetData> reportContainer = new Hashtable<>();

    /**
     * Captured when the class initializes, so EventManager.getInstance runs on first use of any
     * hook.
     */
    private static EventManager manager = EventManager.getInstance();

    /**
     * 记录连接失败信息
     *
     * @return 最近一次的连接异常
     */

    public static synchronized IOException hookGetLastConnectException(RouteException e, Interceptor.Chain chain) {

        // Puts the route failure's message on this request's record. It returns the exception
        // RouteException holds, so the hooked code gets the value it would have had.
        Request request = chain.request();

        NetData data;

        // An existing record is only updated here and is not handed to the manager again. A new
        // one is reported and stored at once, so a later proceed hook for the same Request adds
        // the rest to it.
        if (reportContainer.containsKey(request)) {

            data = reportContainer.get(request);
            data.setErrorDes(e.getMessage());

        } else {

            data = new NetData();
            data.setErrorDes(e.getMessage());

            manager.setNetData(data);
            reportContainer.put(request, data);

        }


        return e.getLastConnectException();
    }


    /**
     * @param chain Intercept.Chain
     * @param request request
     *              采集网络信息核心代码
     * @return response
     */
    public static synchronized Response hookCallProceedOk3dot2(Interceptor.Chain chain,
                                                               Request request) throws IOException {
        ZALog.d(TAG, "hookCallProceedOk3dot2~ 1");

        Response response = null;
        NetData data = null;

        // Reusing the stored record keeps an error message set earlier by
        // hookGetLastConnectException.
        if (reportContainer.containsKey(request)) {

            data = reportContainer.get(request);

        } else {

            data = new NetData();

        }

        // Taken before proceed, so the span covers the rest of the chain and the network exchange.
        long reqTime = System.currentTimeMillis();


        try {

            response = chain.proceed(request);
            long resTime = System.currentTimeMillis();

            // Filtered requests return before anything is set, stored or reported, so a record
            // taken from the table is left as it was.
            if (Monitor.getInstance().isFilted(request)) {
                return response;
            }


            HttpUrl src = request.url();

            data.setReqTime(reqTime);
            data.setResTime(resTime);
            data.setUrl(src.toString());
            data.setHost(src.host());
            // May make a blocking HTTP request the first time; see getIp.
            data.setIp(getIp());
            data.setMethod(request.method());
            data.setNetStatus(manager.getNetworkType());

            if (response != null) {
                data.setResCode(response.code());
                data.setMessage(response.message());
            }


            ZALog.i(TAG, data.toString());
            ZALog.i(TAG, "request:" + request.headers());

            ZALog.i(TAG, "url:" + src.encodedQuery() + "---" + src);

            ZALog.i(TAG, "response:" + response.headers());


        } catch (IOException e) {
            // recordFailure fills in the request fields and reports the record, but it is not put
            // back in the table. Rethrowing lets OkHttp's caller see the original failure.
            data.setErrorDes(e.getMessage());
            recordFailure(data, request, reqTime);
            throw e;
        }

        // Reached only for unfiltered calls that succeeded.
        manager.setNetData(data);

        reportContainer.put(request, data);

        return response;


    }


    public static synchronized Response hookCallProceedOk3dot2(Interceptor interceptor,
                                                               Interceptor.Chain chain) throws IOException {


        ZALog.d(TAG, "hookCallProceedOk3dot2~");

        Response response = null;
        NetData data = null;
        // Timing starts before intercept, so the span covers this interceptor and everything after
        // it.
        long reqTime = System.currentTimeMillis();
        Request request = null;

        try {

            response = interceptor.intercept(chain);


            long resTime = System.currentTimeMillis();

            // Taken from the response rather than the chain, so the key is the request this
            // response belongs to, which can differ from chain.request() when the interceptor
            // rewrites it.
            request = response.request();


            if (Monitor.getInstance().isFilted(request)) {
                return response;
            }

            if (reportContainer.containsKey(request)) {

                data = reportContainer.get(request);

            } else {

                data = new NetData();

            }

            HttpUrl src = request.url();

            data.setReqTime(reqTime);
            data.setResTime(resTime);
            data.setUrl(src.toString());
            data.setHost(src.host());
            data.setIp(getIp());
            data.setMethod(request.method());
            data.setNetStatus(manager.getNetworkType());

            if (response != null) {
                data.setResCode(response.code());
                data.setMessage(response.message());
            }


            ZALog.i(TAG, data.toString());
            ZALog.i(TAG, "request:" + request.headers());

            ZALog.i(TAG, "url:" + src.encodedQuery() + "---" + src);

            ZALog.i(TAG, "response:" + response.headers());

        } catch (IOException e) {
            // No response exists here, so the record is keyed by the request as it entered the
            // interceptor.
            request = chain.request();
            data = reportContainer.containsKey(request) ? reportContainer.get(request) : new NetData();
            data.setErrorDes(e.getMessage());
            recordFailure(data, request, reqTime);
            throw e;

        }

        manager.setNetData(data);
        reportContainer.put(request, data);

        return response;


    }


    /**
     * Hands the record of a failed request to the manager, with what is known of the request as
     * the success path records it.
     */
    private static void recordFailure(NetData data, Request request, long reqTime) {
        // Leaves response time, status, IP and network type as they were on the record.
        data.setReqTime(reqTime);
        data.setUrl(request.url().toString());
        data.setHost(request.url().host());
        data.setMethod(request.method());
        manager.setNetData(data);
    }


    /**
     * If the manager already has address info, its client IP is returned. Otherwise it fetches the
     * info synchronously from a remote IP lookup service and has the manager parse it. Any
     * exception, including the info still being null afterwards, is logged and gives the empty
     * string. Callers hold the class lock, so this fetch delays other hooked calls.
     */
    private static String getIp() {
        String ip = "";

        if (null == manager.getAutoPointInfo()) {
            try {
                manager.processIp(HttpDevUtil.sendRequest("https://ipip.yy.com/get_ip_info" +
                        ".php"));
                ip = manager.getAutoPointInfo().getClient_ip();

            } catch (Exception e) {
                ZALog.e(TAG, e.getMessage());
            }
        }else{
            ip = manager.getAutoPointInfo().getClient_ip();
        }


        return ip;

    }


    public static void loadUrl(WebView webView, String url) {
        // Exposes a JSObject as myObj before the SensorsDataAutoTrackHelper performs the load, so
        // pages opened this way can call sendResource and sendError.
        webView.addJavascriptInterface(new JSObject(), "myObj");
        SensorsDataAutoTrackHelper.loadUrl(webView, url);
    }


    public static void onClick(View view) {


        Log.d(TAG, "我被成功注入啦");

    }


    public static void onItemSelected(Object object, AdapterView parent, View view, int position, long id){
        // Spinner selections take the same path as list item clicks.
        onItemClick(object, parent, view, position, id);
    }

    public static void onFragmentPause(Object obj) {
    }
    public static void onFragmentResume(Object obj) {
    }

    public static void setFragmentUserVisibleHint(Object obj, boolean isVisibleToUser) {
    }

    private static boolean checkFragment( Fragment fragment) {
        return true;
    }

    public static void onFragmentHiddenChanged(Object obj, boolean hidden) {
            // A fragment becoming hidden counts as no longer visible, so the flag is inverted
            // before forwarding.
            setFragmentUserVisibleHint(obj, !hidden);
    }


    public static void onCheckedChanged(Object obj, CompoundButton view, boolean isChecked) {
    }

    public static void onRatingChanged(Object obj, RatingBar view, float rating, boolean fromUser) {
    }

    public static void onStopTrackingTouch(Object obj, SeekBar view ) {

    }


    public static void onCheckedChanged(Object obj,RadioGroup view, int checkedId ) {



    }

    public static void onChildClick(Object obj, ExpandableListView parent, View v, int groupPosition, int childPosition, long id ) {



    }

    public static void onGroupClick(Object obj, ExpandableListView parent, View v, int groupPosition, long id) {



    }

    public static void onItemClick(Object obj, AdapterView parent, View v, int position, long id) {

    }


    // js通信接口

    public static class JSObject {

        @JavascriptInterface
        public void sendResource(String text) {
            handleResource(text);
        }

        @JavascriptInterface
        public void sendError(String text) {
            handleError(text);
        }

        public void handleError(String text) {

            ZALog.i(TAG, "====================== come in handleError");
            ZALog.i(TAG, text);

        }

        public void handleResource(String text) {

            ZALog.i(TAG, "====================== come in handleResource");
            ZALog.i(TAG, text);

        }

    }


    public static void onClick(Object obj, DialogInterface dialogInterface, int which) {
    }




}
