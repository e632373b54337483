/*
 * Blocking notice that the agent contract is unsigned. It offers a button that opens the contract
 * page in MainWebActivity and a close icon that leaves for the login screen. It cannot be
 * cancelled by back or an outside tap and keeps no state beyond its views.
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

public class ContractDialog extends DialogFragment{

    private TextView tvGoContract;
    private TextView tvContent;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which is why it
        // comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //-------没有标题
        Window window = getDialog().getWindow();
        // Zero decor padding plus a transparent background let the layout's own shape form the
        // visible card.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);

        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        View view = inflater.inflate(R.layout.dialog_contract, container);
        // Back cannot cancel it, so the user must either open the contract or close out to login.
        setCancelable(false);
        findView(view);

        return view;
    }

    private void findView(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText("您还未签署代理人合同\n请按流程签订后进行后续操作");

        tvGoContract = view.findViewById(R.id.tv_go_contract);
        tvGoContract.setOnClickListener(v -> {
            Activity activity = getActivity();
            String url = HttpUrl.CONTRACT_GO;
            // The account saved under "user_account" becomes the agentCode query value; if none is
            // stored the URL ends in "?agentCode=" with an empty value.
            String user_account = SPUtil.getInstence().getString("user_account", "");
            // The dialog is not dismissed here, so it is still shown when the user returns from
            // the web page.
            ActyUtil.startActivity(activity, MainWebActivity.class,"url", url + "?agentCode=" + user_account);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            ActyUtil.finishAllActivity();
            // App.APP_CONTEXT starts LoginActivity so the launch does not depend on the host
            // activity that finishAllActivity was just asked to end.
            ActyUtil.startActivity(App.APP_CONTEXT, LoginActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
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
