package com.libs.views;

import android.content.Context;

import com.libs.utils.R;

/**
 * Confirm dialog with a title, a message and OK/cancel. With no title set, only the message shows.
 */
public class ZCommDlg extends ZDlg {

    public ZCommDlg(Context context) {
        super(context, R.layout.libs_dialog_comm);
        setTitle("");
        setMessage("");
    }
}
