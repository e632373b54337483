/*
 * Launch screen that decides where the app goes next. On the first start (the 'user_first' flag
 * read through SPUtil, default true) it shows two guide pages in a PageFrameLayout and waits for
 * that view to call jump(). On later starts it routes at once. Both paths open LoginActivity if
 * 'isAutoLogin' is true, which PrivacyActivity sets when the terms are accepted, and otherwise
 * open PrivacyActivity, then finish this screen. jump() also clears 'user_first', so the guide
 * appears only until it is left once.
 */
package com.zalnenia.winner.amodule.init;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.utils.SPUtil;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseActy;
import com.libs.splash.PageFrameLayout;
import com.libs.utils.ActyUtil;

import org.xutils.common.util.LogUtil;

public class InitActivity extends BaseActy implements PageFrameLayout.JumpInterface {

    private RelativeLayout rootLayout;
    private final static int sleepTime = 1000;
    private TextView versionText;

    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        // Start of the launch, logged as elapsed time just before the routing branch finishes the
        // screen.
        startTime = System.currentTimeMillis();
        LogUtil.i("init");
        long analyzeStart= System.currentTimeMillis();
        LogUtil.i("易分析:"+(System.currentTimeMillis()-analyzeStart));
        // The flag means an existing task was only brought forward, so this screen closes at once
        // instead of running the launch flow a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.fitsSystemWindows(false).transparentStatusBar().statusBarDarkFont(true,0.2f).init();
        rootLayout = (RelativeLayout) this.findViewById(R.id.splash_root);
        versionText = (TextView) this.findViewById(R.id.tv_version);

        // Fades the splash root from 30% to full opacity over 1.5 seconds. It is started on both
        // branches, although the routing branch finishes the activity right afterwards.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(1500);
        rootLayout.startAnimation(fadeIn);

        //第一次启动，展示引导页
        if (SPUtil.getInstence().getBoolean("user_first", true)) {
            PageFrameLayout pageLayout = (PageFrameLayout) this.findViewById(R.id.contentFrameLayout);
            pageLayout.setJumpInterface(this);
            // Two guide page layouts and two drawables are handed to the view, which reports back
            // through the jump() callback registered just above.
            pageLayout.setUpViews(new int[]{R.layout.splash_page_tab1,
                            R.layout.splash_page_tab2
                    },
                    R.drawable.banner_on,
                    R.drawable.banner_off);
        } else {
            // 'isAutoLogin' defaults to false, so a user who never accepted the privacy terms is
            // sent to PrivacyActivity rather than to login.
            if(SPUtil.getInstence().getBoolean("isAutoLogin",false)){
                ActyUtil.startActivity(this,LoginActivity.class);
            }else{
                ActyUtil.startActivity(this,PrivacyActivity.class);
            }
            LogUtil.i("init onResume:"+(System.currentTimeMillis()-startTime));
            finish();
        }
    }

    private String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            // When the package lookup throws, the text of can_not_find_version_name is returned
            // instead of a version name.
            return this.getString(R.string.can_not_find_version_name);
        }
    }

    @Override
    public void jump() {
        // Clearing the flag before routing makes every later launch skip the guide and route
        // straight from onCreate.
        SPUtil.getInstence().setBoolean("user_first", false);
        if(SPUtil.getInstence().getBoolean("isAutoLogin",false)){
            ActyUtil.startActivity(this,LoginActivity.class);
        }else{
            ActyUtil.startActivity(this,PrivacyActivity.class);
        }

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
}
