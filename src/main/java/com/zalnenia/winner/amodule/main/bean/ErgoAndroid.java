package com.zalnenia.winner.amodule.main.bean;

import android.app.Activity;
import android.os.Build;

import com.libs.views.ZWebView;

import org.json.JSONObject;

public class ErgoAndroid {
    private Activity context;
    private ZWebView webView;

    public ErgoAndroid(Activity context, ZWebView webView){
        this.context = context;
        this.webView = webView;
    }

    /**
     * The call is posted to the UI thread because the WebView must be touched there. Below API 19
     * nothing is sent. A null arg arrives as the string "null".
     */
    public  void callback(final String callbackName, final String arg){
        context.runOnUiThread(()->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // quote the argument as a JS string literal so it cannot break out of the call
                webView.evaluateJavascript(callbackName + "(" + JSONObject.quote(String.valueOf(arg)) + ")",value -> {
                });
            }
        });}
}
