package com.zalnenia.winner.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalnenia.winner.views.recyclerview.ViewHolder;

/**
 * Dialog fragment built from one layout. The subclass names the layout in intLayoutId and binds it
 * in convertView, which runs inside onCreateView, so before onViewCreated. Position, width and
 * outside-touch cancelling are set through the chainable setters and applied on every start.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private int mGravity = Gravity.CENTER;
    private boolean mOutCancel = true;
    private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseDialogFragment dialog);

    /**
     * Style of the dialog window; 0 keeps the platform dialog theme.
     */
    public int initTheme() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, initTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(ViewHolder.createViewHolder(getActivity(), view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        // setCanceledOnTouchOutside(true) would also make a non-cancelable dialog cancelable.
        dialog.setCanceledOnTouchOutside(mOutCancel && isCancelable());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = mGravity;
            params.width = mWidth;
            window.setAttributes(params);
        }
    }

    public BaseDialogFragment setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * Whether a touch outside the dialog closes it.
     */
    public BaseDialogFragment setOutCancel(boolean outCancel) {
        mOutCancel = outCancel;
        return this;
    }

    /**
     * Window width in px, or MATCH_PARENT / WRAP_CONTENT.
     */
    public BaseDialogFragment setWidth(int width) {
        mWidth = width;
        return this;
    }

    /**
     * A reused instance that is still attached is not added a second time.
     */
    public void show(FragmentManager manager) {
        if (isAdded())
            return;
        show(manager, getClass().getName());
    }
}
