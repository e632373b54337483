package com.libs.http;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * A text-reply callback whose steps all have a default, so callers override only what they need
 * (and call super). onStart() is run by HttpUtil on the main thread as the request is sent.
 */
public class HttpStringResponse implements Callback.CommonCallback<String> {

    public void onStart() {
        LogUtil.d("request started");
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.d("response: " + result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.e("request failed" + (isOnCallback ? " in callback" : ""), ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        LogUtil.d("request cancelled");
    }

    @Override
    public void onFinished() {
        LogUtil.d("request finished");
    }
}
