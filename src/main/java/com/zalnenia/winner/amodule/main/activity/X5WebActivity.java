/*
 * Loads a URL into a ZWebView with a JavaScript bridge, and uses two radio tabs to send
 * "changeTab" requests to the page. On recreation the URL comes from the saved state, otherwise
 * from the launching intent's "url" extra. onSaveInstanceState stores it again. The activity
 * implements the view's load callbacks: onError reveals the error layout, onNormal hides it and
 * enables the tabs for a usable title, and onPageFinish reports an error when the view has no URL.
 * Views are looked up first, then the web view is configured, then the page is loaded.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnenia.winner.R;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ToastUtil;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.BaseActy;
import com.libs.utils.ActyUtil;
import com.libs.views.ZWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.xutils.common.util.LogUtil;

public class X5WebActivity extends BaseActy implements ZWebView.WebViewLoadFinish {

    private RadioGroup radioGroup;
    private RadioButton rbAll;
    private RadioButton rbMe;
    private LinearLayout llError;

    private ZWebView webView;
    private String url;
    private static final String TAG = "X5WebActivity";

    @Override
    public void onError() {
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNormal(String title) {
        Log.i(TAG, "title:" + title);
        if (TextUtils.isEmpty(title) ||
                title.indexOf(HttpUrl.URLHEAD_HTTP.replace("http://", "")) >= 0)
            onError();
        else {
            // This is the only place the tabs are set clickable.
            rbAll.setClickable(true);
            rbMe.setClickable(true);
            llError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageFinish(boolean isTBS) {
        // A finished load with an empty URL is treated as an error.
        if (TextUtils.isEmpty(webView.getUrl()))
            onError();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current URL is saved so a recreated activity reloads the same page.
        outState.putString("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_speechcraft);

        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                .statusBarColor(R.color.colorPrimary).init();//一句搞定

        // The saved bundle is checked before the intent. With neither, url remains null and null
        // is loaded.
        if (savedInstanceState != null)
            url = savedInstanceState.getString("url");
        else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null)
                url = bundle.getString("url");
        }
        findViewAndSetListener();
        initWebView();

        SensorsDataAutoTrackHelper.loadUrl(webView, url);
    }

    private void findViewAndSetListener() {
        webView = findViewById(R.id.webview);
        llError = findViewById(R.id.webview_error);

        radioGroup = findViewById(R.id.radio_group);
        rbAll = findViewById(R.id.rb_all);
        rbMe = findViewById(R.id.rb_me);

        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.tv_post).setOnClickListener(v -> {
            ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.SPEECH_ADD);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_all:
                    // The page receives "0" for the first tab and "1" for the second. The toast
                    // appears only if the page calls back.
                    webView.callHandler("changeTab", "0", data -> {
                        ToastUtil.toastShort("全部话术");
                    });
                    break;
                case R.id.rb_me:
                    webView.callHandler("changeTab", "1", data -> {
                        ToastUtil.toastShort("与我相关");
                    });
                    break;
            }
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
        });
    }

    private void initWebView() {
        webView.setDefaultHandler(new DefaultHandler());
        webView.clearCache(true);
        webView.setWebViewLoadFinish(this);

        // "toDetail" from the page starts MainWebActivity on SPEECH_DETAIL plus "/" and the data
        // string. No reply is sent to the page.
        webView.registerHandler("toDetail", (data, function) -> {
            ActyUtil.startActivity(this, MainWebActivity.class, "url", HttpUrl.SPEECH_DETAIL + "/" + data);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, then defers to the base class.
        LogUtil.i("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The web view is resumed before super.onResume, and its current URL is logged.
        webView.onResume();
        LogUtil.i("url:" + webView.getUrl());
        super.onResume();
    }
}
