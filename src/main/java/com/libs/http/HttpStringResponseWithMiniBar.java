/*
 * LoadingBars does the activity checks. Passing mBar back lets a repeated onStart reuse the same
 * bar, and hide does nothing if no bar was ever made.
 */
package com.libs.http;

import android.app.Activity;

import com.libs.views.ProgressMiniBar;

/**
 * HttpStringResponse that shows the small ProgressMiniBar with a message from onStart to
 * onFinished.
 */
public class HttpStringResponseWithMiniBar extends HttpStringResponse {

    private final Activity mActivity;
    private final String mMessage;
    private ProgressMiniBar mBar;

    public HttpStringResponseWithMiniBar(Activity activity, String message) {
        mActivity = activity;
        mMessage = message;
    }

    @Override
    public void onStart() {
        super.onStart();
        mBar = LoadingBars.show(mActivity, mMessage, mBar);
    }

    @Override
    public void onFinished() {
        super.onFinished();
        LoadingBars.hide(mActivity, mBar);
    }
}
