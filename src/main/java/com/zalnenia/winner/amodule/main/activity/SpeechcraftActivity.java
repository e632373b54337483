/*
 * Shows a web page of speech scripts in a ZWebView and passes tab switches and detail taps between
 * the native views and the page's JavaScript. onCreate takes the url from saved state or from the
 * launching intent's extras, binds the views and configures the web view; onResume then loads that
 * url every time the activity comes to the front. The web view reports back through the
 * WebViewLoadFinish callbacks, which either show the error layout or, when the title is good,
 * enable the radio buttons and hide it. Radio selections call the page's changeTab handler with
 * "0" or "1", and the page's toDetail handler opens MainWebActivity on a detail URL.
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

import org.xutils.common.util.LogUtil;

public class SpeechcraftActivity extends BaseActy implements ZWebView.WebViewLoadFinish {

    private static final String TAG = SpeechcraftActivity.class.getSimpleName();

    private ZWebView webView;
    private LinearLayout llError;

    private String url;
    private RadioGroup radioGroup;
    private RadioButton rbAll, rbMe;

    @Override
    public void onError() {
        llError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNormal(String title) {
        Log.i(TAG, "title:" + title);
        // A title containing the server host means an error page was shown instead of the content
        if (!TextUtils.isEmpty(title) && title.indexOf(HttpUrl.URLHEAD_HTTP.replace("http://", "")) < 0) {
            // Only this branch makes the tab buttons clickable; an empty or null title goes to
            // onError, the same as a title that contains the host.
            rbAll.setClickable(true);
            rbMe.setClickable(true);
            llError.setVisibility(View.GONE);
        } else {
            onError();
        }
    }

    @Override
    public void onPageFinish(boolean canBack) {
        String webviewUrl = webView.getUrl();
        // An empty or null URL after the load finishes shows the error layout; a non-empty URL
        // leaves the view as onNormal set it.
        if (TextUtils.isEmpty(webviewUrl)) {
            onError();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores url so that a recreated activity reads it back here instead of from the intent
        // extras.
        outState.putString("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_speechcraft);
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.colorPrimary).init();

        // Saved state takes priority over the intent; if neither supplies "url", url stays null.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
            }
        }

        // Views must be bound before initWebView, because it uses the webView field.
        findViewAndSetListener();
        initWebView();
    }

    private void findViewAndSetListener() {
        webView = findViewById(R.id.webview);
        llError = findViewById(R.id.webview_error);
        radioGroup = findViewById(R.id.radio_group);
        rbAll = findViewById(R.id.rb_all);
        rbMe = findViewById(R.id.rb_me);

        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_post).setOnClickListener(v ->
                ActyUtil.startActivity(SpeechcraftActivity.this, MainWebActivity.class, "url", HttpUrl.SPEECH_ADD));

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_all:
                    // Sends tab index "0" to the page's changeTab handler; the toast runs inside
                    // the page's response callback.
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
        });
    }

    private void initWebView() {
        webView.setDefaultHandler(new DefaultHandler());
        webView.clearCache(true);
        webView.setWebViewLoadFinish(this);
        // The payload from the page is appended as a path segment; for example, data "42" opens
        // SPEECH_DETAIL + "/42".
        webView.registerHandler("toDetail", (data, function) ->
                ActyUtil.startActivity(SpeechcraftActivity.this, MainWebActivity.class,
                        "url", HttpUrl.SPEECH_DETAIL + "/" + data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        webView.onResume();
        // The page is reloaded on every resume, so returning from a MainWebActivity opened by
        // tv_post or toDetail loads url again.
        webView.loadUrl(url);
        LogUtil.i("url:" + webView.getUrl());
        super.onResume();
    }

}
