/*
 * Centered confirmation dialog whose message and up to two buttons are configured through
 * setContent, setPositiveButton and setNegativeButton before it is shown. onCreateView copies
 * those values into the views once, so setter calls made later do not change an open dialog. Back
 * presses and outside taps are disabled, so it closes through the close icon or through caller
 * listeners that dismiss it themselves.
 */
package com.zalnenia.winner.views;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class CommonDialog extends DialogFragment{

    private TextView tvYes,tvNo;
    /**
     * Stored by the setters and attached in findView only when the matching text is non-empty.
     */
    View.OnClickListener positiveListener,negativeListener;
    private TextView tvContent;
    String contentStr,positiveStr,negativeStr;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_common_new, container);
        // Together with setCanceledOnTouchOutside(false), neither back nor an outside tap closes
        // the dialog.
        setCancelable(false);
        findView(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_fragment_fullscreen);
    }

    private void findView(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(contentStr)){
            tvContent.setText(contentStr);
        }
        tvYes = view.findViewById(R.id.tv_yes);
        // A button is made visible and wired only when its text is non-empty; with null text its
        // listener is ignored and its visibility stays as the layout sets it.
        if (!TextUtils.isEmpty(positiveStr)){
            tvYes.setVisibility(View.VISIBLE);
            tvYes.setOnClickListener(positiveListener);
            tvYes.setText(positiveStr);
        }
        tvNo = view.findViewById(R.id.tv_no);
        if (!TextUtils.isEmpty(negativeStr)) {
            tvNo.setVisibility(View.VISIBLE);
            tvNo.setText(negativeStr);
            tvNo.setOnClickListener(negativeListener);
        }

        // The close icon always dismisses; the two button listeners are plain click listeners and
        // do not dismiss unless they call it themselves.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    /**
     * Must be called before show, since the values are read only when the view is created.
     */
    public void setNegativeButton(String tips,View.OnClickListener listener){
        negativeStr = tips;
        negativeListener = listener;
    }
    public void setPositiveButton(String tips,View.OnClickListener listener){
        positiveStr = tips;
        positiveListener = listener;
    }

    public void setContent(String content){
        contentStr = content;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


}
