/*
 * Shows a non-cancelable dialog with a small progress layout and an optional message, and
 * dismisses it on request; hideBar does nothing if the dialog is not showing.
 */
package com.libs.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.libs.utils.R;

public class ProgressMiniBar {
	private Context context = null;
    private Dialog dialog;
    private TextView tvMessage;

    public ProgressMiniBar(Context context){
        this.context=context;
        dialog = new Dialog(context, R.style.new_circle_progress);
        dialog.setCancelable(false);
    }

    public void showBar(String message){
        dialog.show();
        // The content view is set after show() and the message view is looked up again on each
        // call, so showBar can be called repeatedly with new text.
        dialog.setContentView(R.layout.progress_bar_mini);
        tvMessage= (TextView) dialog.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message)?View.GONE:View.VISIBLE);
    }

    public void hideBar(){
        if(dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
