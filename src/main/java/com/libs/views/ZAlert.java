package com.libs.views;

import android.content.Context;

import com.libs.utils.R;

/**
 * Short alert: one line of text, set with setTitle, over OK/cancel.
 */
public class ZAlert extends ZDlg {

    public ZAlert(Context context) {
        super(context, R.layout.libs_dialog_alert);
    }
}
