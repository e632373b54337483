/*
 * Shows the signed-in agent's profile page with avatar, name, phone and agent code, plus entries
 * that open web pages for points and suggestions, a verification screen and a logout prompt.
 * onViewCreated binds the views, wires the click handlers and loads the avatar through Glide.
 * onResume refills the text fields from the cached user_info object each time the page returns.
 * The page-start statistics call there pairs with the page-end call in onPause under the same page
 * name. The photo, agent-info row, logout and suggestion views share onClick, which also records
 * every click for analytics.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.activity.VerifyBindActivity;
import com.zalnenia.winner.amodule.account.bean.LoginResponse;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.base.BaseFrag;
import com.libs.utils.ACache;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.views.ZCommDlg;
import com.libs.views.ZDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

public class MineFragmentOSR extends BaseFrag implements View.OnClickListener {
    private static final String TAG = "MineFragment";
    private ImageView iv_photo;
    private TextView tv_phone;
    private TextView tv_agent;
    private TextView ziev_exit;
    private TextView tv_name;
    private RxPermissions rxPermissions;
    private LinearLayout llAgentInfo;
    /**
     * Read once from the user_account preference in onViewCreated and used only for the avatar
     * URL; the points and suggestion links read the preference again at click time.
     */
    private String agentCode;
    private View zevMyPoint;
    private View toolBar;

    @Override
    public void onResume() {
        super.onResume();
        // If nothing is cached under user_info, the three text views keep whatever they showed
        // before. The views are bound in onViewCreated, which the fragment lifecycle runs before
        // onResume.
        LoginResponse.InfoBean userInfo = (LoginResponse.InfoBean) ACache.get(getActivity()).getAsObject("user_info");
        if (userInfo != null) {
            tv_phone.setText(userInfo.getMobile1());
            tv_agent.setText(userInfo.getAgentcode());
            tv_name.setText(userInfo.getName());
        }
        StatService.onPageStart(getActivity(), "个人中心");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false)
                .titleBarMarginTop(toolBar)
                .statusBarColor(R.color.colorPrimary)
                .init();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "个人中心");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Looked up before the super call because initImmersionBar hands toolBar to
        // titleBarMarginTop, so it has to be set by the time that method runs.
        toolBar = view.findViewById(R.id.tool_bar);

        super.onViewCreated(view, savedInstanceState);
        agentCode = SPUtil.getInstence().getString("user_account", "");
        // Captured once, so the points link keeps this branch type while its agent code is re-read
        // per click; user_account "A001" and branch "1" give MINE_POINT +
        // "?agentCode=A001&branchType=1".
        String branchType = SPUtil.getInstence().getString("user_branchtype", "");
        zevMyPoint = view.findViewById(R.id.zev_point);
        zevMyPoint.setOnClickListener(v -> {
            ActyUtil.startActivity(getActivity(), MainWebActivity.class,
                    "url", HttpUrl.MINE_POINT + "?agentCode=" +
                    SPUtil.getInstence().getString("user_account", "") + "&branchType=" + branchType);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        tv_agent = view.findViewById(R.id.mine_tv_agent);
        tv_phone = view.findViewById(R.id.mine_tv_phone);
        iv_photo = view.findViewById(R.id.mine_iv_photo);
        iv_photo.setOnClickListener(this);
        ziev_exit = view.findViewById(R.id.mine_ziev_exit);
        ziev_exit.setOnClickListener(this);
        tv_name = view.findViewById(R.id.mine_tv_name);
        rxPermissions = RxPermissions.getInstance(getActivity().getApplicationContext());
        llAgentInfo = view.findViewById(R.id.ll_agent_info);
        llAgentInfo.setOnClickListener(this);
        view.findViewById(R.id.zev_suggestion).setOnClickListener(this);

        SPUtil.getInstence().getString("headImg", "");
        int avatarV = SPUtil.getInstence().getInt("avatar_v", 0);
        // The avatar_v counter goes into the query, so the URL changes whenever the counter does
        // and Glide, whose cache is keyed by URL, fetches a new image: agentCode "A001" with
        // avatar_v 3 loads AVATAR_HEAD + "A001?avatar=3", drawn as a circle, with icon_head shown
        // if loading fails.
        Glide.with(this)
                .load(HttpUrl.AVATAR_HEAD + agentCode + "?avatar=" + avatarV)
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .circleCrop()
                        .error(R.drawable.icon_head)
                )
                .into(iv_photo);
        view.findViewById(R.id.mine_ziev_password).setOnClickListener(v -> {
            ActyUtil.startActivity(getActivity(), VerifyBindActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Estimates 25dp rounded up to whole pixels: a density of 2.75 gives ceil(68.75) = 69.0.
     */
    private double  getStatusBarHeight(Context context) {
        return Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    }
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_mine_osr;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Ids without a case here, such as the photo and the agent-info row, only reach the
        // tracking call at the end.
        switch (v.getId()) {
            case R.id.mine_ziev_exit:
                ZCommDlg dlg = new ZCommDlg(getActivity());
                dlg.setTitle("提示");
                dlg.setMessage("确定注销登录吗?");
                dlg.addSubmitListener(new ZDlg.ZDialogSubmitInterface() {
                    @Override
                    public boolean submit() {
                        // Runs when the user confirms: the activity stack is finished first, then
                        // the login screen is started from this fragment's activity.
                        ActyUtil.finishAllActivity();
                        ActyUtil.startActivity(getActivity(), LoginActivity.class);
                        return false;
                    }
                });
                dlg.show();
                break;
            case R.id.zev_suggestion:
                // The pad check picks both flags together: on a phone with account "A001" this
                // opens SUGGESTION_MINE + "?agentNum=A001&clientType=01&platformFlag=mobile", and
                // on a pad clientType becomes 03 with platformFlag pad.
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.SUGGESTION_MINE +
                        "?agentNum=" + SPUtil.getInstence().getString("user_account", "") +
                        "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01") +
                        "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile"));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
