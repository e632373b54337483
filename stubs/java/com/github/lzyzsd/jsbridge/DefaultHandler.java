// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which cannot be fetched here.
package com.github.lzyzsd.jsbridge;

import android.util.Log;

/**
 * Takes the messages the page sends without a handler name, or to a name nothing registered.
 * It answers with an empty string so the page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {
    private static final String TAG = "DefaultHandler";

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.i(TAG, "unhandled bridge message: " + data);
        if (function != null) {
            function.onCallBack("");
        }
    }
}
