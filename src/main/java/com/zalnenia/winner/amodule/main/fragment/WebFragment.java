/*
 * Shows one web page inside a fragment, with an optional title bar and pull-to-refresh, and lets
 * the page's JavaScript call into the app through a bridge. onCreate reads the address and the
 * toolbar flag from the arguments. onViewCreated binds the views and hands off to initWebView,
 * which loads the page and registers the "goLink" and "goSign" handlers. The web view reports
 * title and load-finish events through the WebViewLoadFinish callbacks, which set the title and
 * decide whether the right-hand toolbar button shows. Signing opens a SignDialog only after a
 * notice check and, on Android 6.0 and later, a runtime permission request.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.SignDialog;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.libs.base.BaseFrag;
import com.libs.utils.ActyUtil;
import com.libs.views.ZWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class WebFragment extends BaseFrag implements ZWebView.WebViewLoadFinish {
    /**
     * Start address from the "url" argument; it is loaded once in initWebView, while later checks
     * read the web view's current address instead.
     */
    String url;
    ZWebView webView;
    private TextView tvTitle;
    private TextView tvRight;
    private View toolBar;
    // 是否全屏展示，不展示标题栏
    private boolean hideToolBar = false;
    /**
     * Bound to the hosting activity in onCreate and reused by every request that checkPermissions
     * makes.
     */
    private RxPermissions rxPermissions;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // The fragment must be created with arguments, because a null bundle fails here; a missing
        // "hideToolBar" key reads as false, so the toolbar shows by default.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        hideToolBar = bundle.getBoolean("hideToolBar");
        rxPermissions = RxPermissions.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before the base call, so toolBar is already set if initImmersionBar, which
        // passes it to titleBarMarginTop, runs during that call.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.toolbar_title);
        webView = view.findViewById(R.id.web_view);
        tvRight = view.findViewById(R.id.toolbar_btn_right);
        if (hideToolBar) {
            toolBar.setVisibility(View.GONE);
        }
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh only reloads the page; onPageFinish clears the spinner when loading
        // ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        initWebView();
    }

    private void initWebView() {
        // Messages from the page whose handler name is not registered below go to this default
        // handler.
        webView.setDefaultHandler(new DefaultHandler());
        SensorsDataAutoTrackHelper.loadUrl(webView, url);
        // The flag is false when xUtils runs in debug mode and true otherwise.
        webView.clearCache(!x.isDebug());
        webView.setWebViewLoadFinish(this);
        //和js的交互
        webView.registerHandler("goLink", (data, function) -> {
            try {
                // The page sends a JSON object; a malformed payload or one without a "url" key
                // throws and is only logged, and an empty address opens nothing.
                JSONObject object = new JSONObject(data);
                String targetUrl = object.getString("url");
                if (!TextUtils.isEmpty(targetUrl))
                    ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", targetUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        //弹框提示
        webView.registerHandler("goSign", (data, function) -> {
            // When Constants.HAS_HACKER_APP is set, no sign dialog opens; only a notice asking the
            // user to uninstall virtual-location apps appears.
            if (Constants.HAS_HACKER_APP) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("公司不允许使用虚拟定位软件。为防止信息被窃取，请卸载虚拟定位软件。");
                builder.show();
            } else {
                // Runtime permissions start with Android 6.0 (M); on older versions permissions
                // are granted at install, so the dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissions();
                } else {
                    openSignDialog();
                }
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        if (hideToolBar) {
            mImmersionBar.statusBarDarkFont(true, 0.2f);
            mImmersionBar.init();
        } else {
            mImmersionBar.statusBarDarkFont(false).titleBarMarginTop(toolBar).statusBarColor(R.color.colorPrimary).init();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onNormal(String title) {
        if (!TextUtils.isEmpty(title) && title.indexOf(HttpUrl.URLHEAD_HTTP.replace("http://", "")) < 0) {
            tvTitle.setText(title);
        } else {
            onError();
        }
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPageFinish(boolean success) {
        swipeRefreshLayout.setRefreshing(false);
        // Reads the current address rather than the url field, because the page may have navigated
        // since loading; this local shadows the field.
        String url = webView.getUrl();
        LogUtil.i("url:" + url);
        if (!TextUtils.isEmpty(url)) {
            if (showRightButton(url)) {
                tvRight.setVisibility(View.VISIBLE);
                // A new listener replaces the old one on each finished load; a click opens
                // HttpUrl.STUDY_RECORD followed by the saved "user_account", with nothing appended
                // when none is saved.
                tvRight.setOnClickListener(view -> {
                    if (url.contains("classRoom/infoStudyInfo")) {
                        ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url",
                                HttpUrl.STUDY_RECORD + SPUtil.getInstence().getString("user_account", ""));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
            } else {
                tvRight.setVisibility(View.INVISIBLE);
            }
        } else {
            onError();
        }
    }

    /**
     * When the address contains "classRoom/infoStudyInfo", this method itself makes the button
     * visible and sets its text; for other addresses it changes nothing, and the caller hides the
     * button.
     */
    private boolean showRightButton(String url) {
        if (url.contains("classRoom/infoStudyInfo")) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("学习记录");
            return true;
        }
        return false;
    }

    private void checkPermissions() {
        // The subscriber gets a single value that is true only when all five permissions are
        // granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        openSignDialog();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示");
                        builder.setMessage("签到功能需要定位与相机权限，请允许。");
                        builder.setPositiveButton("允许", (dialog, which) -> {
                            checkPermissions();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        builder.setNegativeButton("取消", (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which));
                        // When neither fine location nor camera should show a rationale, as after
                        // "don't ask again", the user is told to allow the permissions manually;
                        // otherwise the "允许" button calls checkPermissions again.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                                && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(getActivity());
                            settingsBuilder.setMessage("签到功能需要定位与相机权限，请手动设置允许！");
                            settingsBuilder.setTitle("提示");
                            settingsBuilder.setPositiveButton("关闭", (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which));
                            settingsBuilder.show();
                        } else {
                            builder.show();
                        }

                    }
                });
    }

    private void openSignDialog() {
        // Each call builds a new dialog without a title bar.
        SignDialog signDialog = new SignDialog(getActivity());
        signDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signDialog.show();
    }

    @Override
    public void initData() {
    }

}
