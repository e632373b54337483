// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which cannot be fetched here.
package com.github.lzyzsd.jsbridge;

/**
 * Native side of a handler the page calls by name. The answer goes back through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
