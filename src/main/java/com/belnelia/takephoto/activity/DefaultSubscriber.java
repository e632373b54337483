package com.belnelia.takephoto.activity;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber whose callbacks do nothing unless overridden, so callers override only what they
 * need. Errors are logged rather than thrown.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "DefaultSubscriber";

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);
    }

    @Override
    public void onNext(T t) {
    }
}
