package com.libs.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.libs.utils.R;

/**
 * Base of the library's confirm dialogs: a title, a message, and an OK and a cancel button.
 * A button closes the dialog when it has no listener or its listener returns true.
 */
public abstract class ZDlg extends Dialog {

    public interface ZDialogSubmitInterface {
        /** Returns true to close the dialog. */
        boolean submit();
    }

    public interface ZDialogCancelInterface {
        /** Returns true to close the dialog. */
        boolean cancel();
    }

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnOk;
    private final TextView btnCancel;
    private ZDialogSubmitInterface submitInterface;
    private ZDialogCancelInterface cancelInterface;

    protected ZDlg(Context context, int layoutId) {
        super(context, R.style.libs_dialog);
        setContentView(layoutId);
        tvTitle = (TextView) findViewById(R.id.libs_dlg_title);
        tvMessage = (TextView) findViewById(R.id.libs_dlg_message);
        btnOk = (TextView) findViewById(R.id.libs_dlg_ok);
        btnCancel = (TextView) findViewById(R.id.libs_dlg_cancel);
        btnOk.setOnClickListener(v -> {
            if (submitInterface == null || submitInterface.submit()) {
                dismiss();
            }
        });
        btnCancel.setOnClickListener(v -> {
            if (cancelInterface == null || cancelInterface.cancel()) {
                dismiss();
            }
        });
    }

    /** An empty title hides the title line. */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** An empty message hides the message line. Layouts without one ignore it. */
    public void setMessage(CharSequence message) {
        if (tvMessage == null) {
            return;
        }
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Text of the OK button. */
    public void setBtnText(String text) {
        btnOk.setText(text);
    }

    public void addSubmitListener(ZDialogSubmitInterface submitInterface) {
        this.submitInterface = submitInterface;
    }

    public void addCancelListener(ZDialogCancelInterface cancelInterface) {
        this.cancelInterface = cancelInterface;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            window.setLayout((int) (dm.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
