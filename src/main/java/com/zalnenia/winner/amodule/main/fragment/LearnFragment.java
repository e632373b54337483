/*
 * Shows the learning tab: four tiles, of which only the live tile opens a page (a web activity for
 * the current agent); the other three show a "功能开发中" toast. Page-view statistics are recorded
 * between onResume and onPause, and the status bar is tinted with a top margin on the toolbar.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.libs.base.BaseFrag;
import com.libs.utils.ActyUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 学习
 */
public class LearnFragment extends BaseFrag {

    private String agentCode;
    private View toolBar;

    @Override
    public void initData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the base call, so it is already set if initImmersionBar, which passes it
        // to titleBarMarginTop, runs within that call.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        // Read once when the view is created; the live tile's URL uses this value even if the
        // stored account changes later.
        agentCode = SPUtil.getInstence().getString("user_account", "");
        findViewAndSetListener(view);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_main_learn;
    }

    private void findViewAndSetListener(View view) {
        view.findViewById(R.id.rl_big_class).setOnClickListener(v -> {
            ToastUtil.toastShort("功能开发中");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        view.findViewById(R.id.rl_live).setOnClickListener(v -> {
            // The live URL is STREAM_INDEX with the agent code appended directly, with no
            // separator added here.
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.STREAM_INDEX + agentCode);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        view.findViewById(R.id.rl_product_info).setOnClickListener(v -> {
            ToastUtil.toastShort("功能开发中");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
        view.findViewById(R.id.rl_gas_station).setOnClickListener(v -> {
            ToastUtil.toastShort("功能开发中");

            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must use the same page name as onPauseʼs onPageEnd call so the start and end of each
        // visit are paired.
        StatService.onPageStart(getActivity(), "学习");

    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "学习");
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false)
                .titleBarMarginTop(toolBar)
                .statusBarColor(R.color.colorPrimary)
                .init();
    }
}
