package com.zalnenia.winner.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.libs.views.ZDlg;

/**
 * Message dialog with an OK and a cancel button, used for upgrade and permission prompts. A
 * listener returning true closes the dialog; false keeps it open (the forced upgrade keeps it open
 * after sending the user to the download page). Without a listener a button just closes the
 * dialog. An empty button text hides that button, and an empty title hides the title.
 */
public class UpGradeDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvOk;
    private final TextView tvCancel;
    private final View vDivider;
    private ZDlg.ZDialogSubmitInterface submitListener;
    private ZDlg.ZDialogCancelInterface cancelListener;

    public UpGradeDialog(Context context) {
        super(context, R.style.upgrade_dialog);
        setContentView(R.layout.dialog_upgrade);
        tvTitle = findViewById(R.id.tv_upgrade_title);
        tvMessage = findViewById(R.id.tv_upgrade_message);
        // Long release notes scroll inside the message's line limit.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        tvOk = findViewById(R.id.tv_upgrade_ok);
        tvCancel = findViewById(R.id.tv_upgrade_cancel);
        vDivider = findViewById(R.id.v_upgrade_divider);
        tvOk.setOnClickListener(v -> {
            if (submitListener == null || submitListener.submit())
                dismiss();
        });
        tvCancel.setOnClickListener(v -> {
            if (cancelListener == null || cancelListener.cancel())
                dismiss();
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOKText(String text) {
        setButtonText(tvOk, text);
    }

    public void setCancelText(String text) {
        setButtonText(tvCancel, text);
    }

    private void setButtonText(TextView button, String text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The line between the buttons only makes sense while both are shown.
        vDivider.setVisibility(tvOk.getVisibility() == View.VISIBLE && tvCancel.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    /**
     * false blocks both the back key and outside touches.
     */
    public void setIsCancelAble(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void addSubmitListener(ZDlg.ZDialogSubmitInterface listener) {
        submitListener = listener;
    }

    public void addCancelListener(ZDlg.ZDialogCancelInterface listener) {
        cancelListener = listener;
    }

    /**
     * Skipped when the owning activity is already finishing, where showing would throw.
     */
    @Override
    public void show() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity))
            context = ((android.content.ContextWrapper) context).getBaseContext();
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        super.show();
    }
}
