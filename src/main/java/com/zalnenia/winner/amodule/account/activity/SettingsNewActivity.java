/*
 * Shows a settings screen whose two entries share one click handler. The logout entry asks for
 * confirmation in a dialog, then finishes all activities and opens LoginActivity. The password
 * entry opens VerifyBindActivity, and the toolbar back button closes the screen.
 */
package com.zalnenia.winner.amodule.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseToolBarActy;
import com.libs.utils.ActyUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.libs.views.ZIconExplainView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 设置
 */
public class SettingsNewActivity extends BaseToolBarActy implements View.OnClickListener {


    ZIconExplainView ziev_update_password;
    TextView tv_exit;

    /**
     * The start, stop, resume and pause overrides only delegate to the base class.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.init();
        setToolbarLeftBtnCompoundDrawableLeft(R.drawable.icon_arrow_back);
        setToolbarLeftBtnText(getResources().getString(R.string.back));
        setToolbarTitle("设置");
        tv_exit = (TextView) findViewById(R.id.mine_tv_loginout_new);
        ziev_update_password = (ZIconExplainView) findViewById(R.id.mine_ziev_password_new);
        // The activity itself listens to both views, and onClick tells them apart by view id.
        tv_exit.setOnClickListener(this);
        ziev_update_password.setOnClickListener(this);
    }

    @Override
    protected void onToolBarLeftBtnClick() {
        super.onToolBarLeftBtnClick();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // A click on any id not listed matches no case, but it is still reported to analytics
        // after the switch.
        switch (v.getId()) {
            case R.id.mine_tv_loginout_new:
                final ZCommDlg zAlert = new ZCommDlg(SettingsNewActivity.this);
                zAlert.setTitle("提示");
                zAlert.setMessage("确定注销登录吗?");
                zAlert.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        // Dismisses the dialog before ending activities. Here all activities are
                        // finished first and LoginActivity is started afterwards, the reverse of
                        // the order used after a successful password change.
                        zAlert.dismiss();
                        ActyUtil.finishAllActivity();
                        ActyUtil.startActivity(SettingsNewActivity.this, LoginActivity.class);
                        return false;
                    }
                });
                zAlert.show();

                break;
            case R.id.mine_ziev_password_new:
                // The password entry leads to VerifyBindActivity, and this call passes nothing
                // from this screen.
                ActyUtil.startActivity(SettingsNewActivity.this, VerifyBindActivity.class);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
