// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which cannot be fetched here.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a two-way message bridge to its page.
 * <p>
 * Page side: once a page has finished loading, window.WebViewJavascriptBridge offers
 * registerHandler(name, fn(data, reply)), callHandler(name, data, cb), send(data, cb) and init(fn),
 * and a 'WebViewJavascriptBridgeReady' event is fired on the document. Page calls reach
 * {@link #handleMessageFromPage} and page answers reach {@link #handleResponseFromPage}, through a
 * JavaScript interface and always on the main thread.
 * <p>
 * Native side: {@link #callHandler} sends a JSON message to the page with evaluateJavascript;
 * messages sent while a page is loading wait until it has finished.
 */
public class BridgeWebView extends WebView {
    private static final String TAG = "BridgeWebView";
    /** Name of the JavaScript interface the page side of the bridge talks to. */
    static final String NATIVE_NAME = "__jsBridgeNative";
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var nativeSide=window." + NATIVE_NAME + ";"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function toStr(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "function send(name,data,cb){var id='';"
            + "if(typeof cb==='function'){id='js_cb_'+(++seq);callbacks[id]=cb;}"
            + "nativeSide.send(name||'',toStr(data),id);}"
            + "var bridge={"
            + "init:function(h){defaultHandler=h;},"
            + "registerHandler:function(name,h){handlers[name]=h;},"
            + "callHandler:function(name,data,cb){send(name,data,cb);},"
            + "send:function(data,cb){send('',data,cb);},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(c){c(m.responseData);}return;}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "var reply=function(d){if(m.callbackId){nativeSide.response(m.callbackId,toStr(d));}};"
            + "if(h){h(m.data,reply);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=bridge;document.dispatchEvent(e);"
            + "})();";
    private static final CallBackFunction NO_ANSWER = data -> { };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<String> startupMessages = new ArrayList<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private boolean pageLoading;
    private long callbackSeq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageEndpoint(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Registers the handler the page reaches by this name; null removes it. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /** Takes page messages without a handler name, or to a name nothing registered. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Calls the page's handler of this name with data. The page's answer, if any, comes back to
     * responseCallback on the main thread.
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction responseCallback) {
        runOnMain(() -> {
            JSONObject message = new JSONObject();
            try {
                message.put("handlerName", handlerName);
                message.put("data", data == null ? "" : data);
                if (responseCallback != null) {
                    String callbackId = "native_cb_" + (++callbackSeq);
                    responseCallbacks.put(callbackId, responseCallback);
                    message.put("callbackId", callbackId);
                }
            } catch (JSONException e) {
                Log.e(TAG, "callHandler " + handlerName, e);
                return;
            }
            if (pageLoading) {
                startupMessages.add(message.toString());
            } else {
                dispatchToPage(message.toString());
            }
        });
    }

    /**
     * Delivers a message from the page: the handler registered under handlerName (or the default
     * handler) gets data, and its answer goes to responseCallback. The page side of the bridge
     * calls this; so can a host that has no JavaScript engine. Returns false if no handler took it.
     */
    public boolean handleMessageFromPage(String handlerName, String data, CallBackFunction responseCallback) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? null : handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return false;
        }
        handler.handler(data, responseCallback == null ? NO_ANSWER : responseCallback);
        return true;
    }

    /**
     * Delivers the page's answer to an earlier callHandler, by the callbackId that call sent.
     * Returns false if no callback waits under that id.
     */
    public boolean handleResponseFromPage(String callbackId, String data) {
        CallBackFunction callback = responseCallbacks.remove(callbackId);
        if (callback == null) {
            return false;
        }
        callback.onCallBack(data);
        return true;
    }

    void onBridgePageStarted() {
        pageLoading = true;
    }

    void onBridgePageFinished() {
        evaluateJavascript(BRIDGE_JS, null);
        pageLoading = false;
        List<String> waiting = new ArrayList<>(startupMessages);
        startupMessages.clear();
        for (String message : waiting) {
            dispatchToPage(message);
        }
    }

    private void answerPage(final String callbackId, final String data) {
        runOnMain(() -> {
            JSONObject message = new JSONObject();
            try {
                message.put("responseId", callbackId);
                message.put("responseData", data == null ? "" : data);
            } catch (JSONException e) {
                Log.e(TAG, "answer " + callbackId, e);
                return;
            }
            dispatchToPage(message.toString());
        });
    }

    private void dispatchToPage(String message) {
        evaluateJavascript("if(window.WebViewJavascriptBridge){"
                + "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");}", null);
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /** What the page side of the bridge calls; JavaScript calls arrive on a binder thread. */
    private class PageEndpoint {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(() -> handleMessageFromPage(handlerName, data,
                    TextUtils.isEmpty(callbackId) ? null : answer -> answerPage(callbackId, answer)));
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(() -> handleResponseFromPage(callbackId, data));
        }
    }
}
