package com.libs.http;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * A cache-aware callback for HttpUtil.postCache. With useCache, a cached reply is delivered to
 * onSuccess at once and the request still goes to the network, whose reply then arrives through
 * onSuccess as well; without it the cache is ignored. The result type is the type argument of
 * the (anonymous) subclass, e.g. ResponseBean<Map>.
 */
public class MinCacheCallback<T> implements Callback.CacheCallback<T> {

    private final boolean mUseCache;

    public MinCacheCallback(boolean useCache) {
        mUseCache = useCache;
    }

    /**
     * Run by HttpUtil on the main thread as the request is sent.
     */
    public void onStart() {
        LogUtil.d("cache request started, useCache=" + mUseCache);
    }

    @Override
    public boolean onCache(T result) {
        if (mUseCache && result != null) {
            onSuccess(result);
        }
        // Never trust the cache alone: the network reply is always fetched.
        return false;
    }

    @Override
    public void onSuccess(T result) {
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
