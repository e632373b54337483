/*
 * Shows a centered, non-cancelable dialog telling the user a supplementary agreement is unsigned.
 * It offers two ways out. One opens the agreement page in MainWebActivity, with the saved
 * user_account as agentCode. The other finishes every activity and restarts at LoginActivity. The
 * remaining overrides forward fragment lifecycle events to SensorsDataAutoTrackHelper for
 * tracking.
 */
package com.zalnenia.winner.views;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.utils.ActyUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AgreementDialog extends DialogFragment {
    private TextView tvContent;
    private Context mContext;
    private TextView tvGoContract;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title, the decor padding and the background leaves the inflated layout as
        // the whole visible dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        window.setAttributes(lp);
        View view=inflater.inflate(R.layout.dialog_contract,container);
        // Back presses and outside touches do not dismiss it, so the user must leave through one
        // of the two buttons.
        setCancelable(false);
        findView(view);
        return view;
    }

    private void findView(View view){
        tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText("您还未签署补充协议\n请按流程签订后进行后续操作");
        tvGoContract = view.findViewById(R.id.tv_go_contract);
        tvGoContract.setOnClickListener(v -> {
            Activity activity = getActivity();
            // Example: a saved account "A123" gives AGREEMENT_GO + "?agentCode=A123". If nothing
            // is saved, agentCode is empty.
            String url = HttpUrl.AGREEMENT_GO + "?agentCode=" + SPUtil.getInstence().getString("user_account", "");
            // The dialog is not dismissed here, so it stays over the host activity.
            ActyUtil.startActivity(activity, MainWebActivity.class, "url", url);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            // Every activity is finished first, then login is started from the application
            // context, because the hosting activity is among those just finished.
            ActyUtil.finishAllActivity();
            ActyUtil.startActivity(App.APP_CONTEXT, LoginActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * This and the following overrides call super first, then report the same event to the Sensors
     * tracking helper.
     */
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
