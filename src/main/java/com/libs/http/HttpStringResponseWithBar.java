/*
 * Shows one dialog per request: onStart builds and shows it, and onFinished dismisses it and
 * clears mDialog. mDialog doubles as the shown flag, so a repeated onStart never opens a second
 * dialog.
 */
package com.libs.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.libs.utils.R;

/**
 * HttpStringResponse that shows a modal progress dialog with a message from onStart to
 * onFinished. Nothing is shown when the context is not a live Activity.
 */
public class HttpStringResponseWithBar extends HttpStringResponse {

    private final Context mContext;
    private final String mMessage;
    private Dialog mDialog;

    public HttpStringResponseWithBar(Context context) {
        this(context, null);
    }

    public HttpStringResponseWithBar(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped when the context cannot host a window or a dialog is already up.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing() || mDialog != null) {
            return;
        }
        mDialog = new Dialog(mContext, R.style.new_circle_progress);
        // Not cancelable, so the back key cannot close it while the request runs.
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.libs_progress_bar);
        TextView tvMessage = mDialog.findViewById(R.id.libs_progress_message);
        // A null or empty message falls back to the libs_loading string.
        tvMessage.setText(TextUtils.isEmpty(mMessage) ? mContext.getString(R.string.libs_loading) : mMessage);
        mDialog.show();
    }

    @Override
    public void onFinished() {
        super.onFinished();
        if (mDialog != null) {
            // The cast holds because mDialog is set only after onStart has checked that mContext
            // is an Activity.
            Activity activity = (Activity) mContext;
            if (mDialog.isShowing() && !activity.isDestroyed()) {
                mDialog.dismiss();
            }
            // Cleared even when not dismissed, so the next onStart can show a new dialog.
            mDialog = null;
        }
    }
}
