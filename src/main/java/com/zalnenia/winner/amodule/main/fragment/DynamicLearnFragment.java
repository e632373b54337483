/*
 * Shows the toolbar's right-hand button on the dynamic page, opening the study-record web page for
 * the stored user account, and requests banner version 21 from LayoutAdapter.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.view.View;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.zalnenia.winner.utils.SPUtil;

public class DynamicLearnFragment extends DynamicFragment {
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mRootView.findViewById(R.id.tv_tool_bar_right).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.tv_tool_bar_right).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // An empty account is appended when none is stored.
                ActyUtils.toWeb(HttpUrl.STUDY_RECORD + SPUtil.getInstence().getString("user_account", ""));
            }
        });
    }

    @Override
    public int getBannerVer() {
        return 21;
    }
}
