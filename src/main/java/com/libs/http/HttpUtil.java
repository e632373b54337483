package com.libs.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.libs.utils.ActyUtil;
import com.libs.views.ProgressMiniBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Static front for xUtils http (x.http()). The reply is delivered as the callback's type
 * argument: String, or a bean such as ResponseBean<T> parsed by JsonResponseParser. Before a
 * request is sent, the onStart() of an HttpStringResponse or MinCacheCallback runs on the main
 * thread. Cache callbacks get replies cached on disk for CACHE_MAX_AGE.
 */
public class HttpUtil {

    /** How long a reply stays usable by a cache callback: 7 days. */
    public static final long CACHE_MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static <T> Callback.Cancelable get(String url, Callback.CommonCallback<T> callback) {
        return get(new RequestParams(url), callback);
    }

    public static <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        if (!checkParams(params, callback)) {
            return null;
        }
        prepare(params, callback);
        return x.http().get(params, callback);
    }

    public static <T> Callback.Cancelable post(String url, Callback.CommonCallback<T> callback) {
        return post(new RequestParams(url), callback);
    }

    public static <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        if (!checkParams(params, callback)) {
            return null;
        }
        prepare(params, callback);
        return x.http().post(params, callback);
    }

    /**
     * Posts for a text reply; with showLoading the small progress bar covers the screen on top
     * (the newest open BaseActy) until the request finishes.
     */
    public static Callback.Cancelable post(boolean showLoading, RequestParams params, final Callback.CommonCallback<String> callback) {
        final Activity activity = showLoading ? ActyUtil.currentActivity() : null;
        if (activity == null || Looper.myLooper() != Looper.getMainLooper()) {
            return post(params, callback);
        }
        if (!checkParams(params, callback)) {
            return null;
        }
        final ProgressMiniBar bar = new ProgressMiniBar(activity);
        bar.showBar(null);
        notifyStart(callback);
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                if (!activity.isDestroyed()) {
                    bar.hideBar();
                }
                callback.onFinished();
            }
        });
    }

    public static <T> Callback.Cancelable postCache(String url, Callback.CacheCallback<T> callback) {
        return postCache(new RequestParams(url), callback);
    }

    public static <T> Callback.Cancelable postCache(RequestParams params, Callback.CacheCallback<T> callback) {
        return post(params, callback);
    }

    /**
     * Downloads to params' save path (set with setSaveFilePath), reporting progress.
     */
    public static Callback.Cancelable download(RequestParams params, Callback.ProgressCallback<File> callback) {
        if (!checkParams(params, callback)) {
            return null;
        }
        return x.http().get(params, callback);
    }

    private static void prepare(RequestParams params, Callback.CommonCallback<?> callback) {
        if (callback instanceof Callback.CacheCallback && params.getCacheMaxAge() <= 0) {
            params.setCacheMaxAge(CACHE_MAX_AGE);
        }
        notifyStart(callback);
    }

    private static void notifyStart(Callback.CommonCallback<?> callback) {
        final Runnable start;
        if (callback instanceof HttpStringResponse) {
            start = ((HttpStringResponse) callback)::onStart;
        } else if (callback instanceof MinCacheCallback) {
            start = ((MinCacheCallback<?>) callback)::onStart;
        } else {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            sMainHandler.post(start);
        }
    }

    /**
     * A request without params (e.g. its url could not be built) fails through the callback
     * instead of throwing at the caller.
     */
    private static boolean checkParams(RequestParams params, final Callback.CommonCallback<?> callback) {
        if (params != null) {
            return true;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new IllegalArgumentException("request params are null"), false);
                callback.onFinished();
            }
        });
        return false;
    }
}
