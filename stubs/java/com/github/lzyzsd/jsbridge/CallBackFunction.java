// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which cannot be fetched here.
package com.github.lzyzsd.jsbridge;

/**
 * Carries one answer across the bridge: from a native handler back to the page, or from a page
 * handler back to the native caller of callHandler.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
