/*
 * Dialog with a text line, an input field and save and cancel buttons, sized to 80% of the owning
 * activity's screen width. Both buttons share the one listener given to the constructor, so that
 * listener has to tell them apart itself, for example by view id. The one-argument constructor
 * leaves the listener null, and the buttons then get no click handler.
 */
package com.za.visual;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.za.util.ZALog;
import com.za.zastatistics.R;

public class VisualManagerDialog extends Dialog {
    private final static String TAG="VisualManagerDialog";
    private Activity context;
    public TextView textView;
    private EditText editText;


    private Button btnSave;
    private Button btnCancel;
    private View.OnClickListener listener;

    public VisualManagerDialog(Activity context) {
        super(context);
        ZALog.i(TAG, "VisualManagerDialog 1");
        this.context=context;
        ZALog.i(TAG, "VisualManagerDialog this.context == null:" + (this.context == null));
    }

    public VisualManagerDialog(Activity context, View.OnClickListener listener) {
        super(context);
        ZALog.i(TAG, "VisualManagerDialog 2");
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_visual_manager);

        textView = (TextView) findViewById(R.id.txt_visual);
        editText = (EditText) findViewById(R.id.et_visual_manager);
        btnSave = (Button) findViewById(R.id.btn_visual_save);
        btnCancel = (Button) findViewById(R.id.btn_visual_cancel);
        // With no activity the dialog keeps its default width and its buttons get no listener.
        if(context==null){
            ZALog.i(TAG, "onCreate context == null:" + (context == null));

            return;
        }

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        Window dialogWindow = getWindow();
        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // The cast truncates: a 1080-pixel-wide display gives 864.
        lp.width = (int)(display.getWidth() * 0.8); // 宽度为屏幕80%
        dialogWindow.setAttributes(lp);
        btnSave.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);

    }

    /**
     * Falls back to a fresh lookup while the field is still unset, such as before onCreate has
     * run.
     */
    public EditText getEditText(){
        if(null==editText){
            editText = (EditText) findViewById(R.id.et_visual_manager);
        }
        return editText;
    }
}
