/*
 * Shows a borderless, centred dialog holding a web page from HOME_SOLAR. The page URL carries the
 * agent's stored channel, account and integral values plus the device type. The page talks back
 * through two JS bridge handlers: doShare feeds share data to the one-key share panel, and
 * closeSolar dismisses the dialog. Since the back key doesn't close the dialog, closing depends on
 * the page calling closeSolar.
 */
package com.zalnenia.winner.views;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.ShareResponse;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.libs.utils.AppUtil;
import com.libs.utils.GsonUtil;
import com.libs.views.ZWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class SolarTermsDialog extends DialogFragment implements ZWebView.WebViewLoadFinish {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar; zero decor padding and a transparent background then let the
        // layout fill the window edge to edge.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉title 边框
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        View v = inflater.inflate(R.layout.dialog_solarterms, container);
        setCancelable(false);

        findView(v);
        return v;
    }

    private void findView(View v) {

        ZWebView zweb = v.findViewById(R.id.solar_webview);
        // Query values come from stored preferences and are empty when missing. On a tablet
        // clientType is 03 and platformFlag is pad; otherwise they are 01 and mobile.
        String url = HttpUrl.HOME_SOLAR + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&agentCode="
                + SPUtil.getInstence().getString("user_account", "")
                + "&platformType=01&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01")
                + "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile")
                + "&integralCode=" + SPUtil.getInstence().getString("integralCode", "")
                + "&integralType=" + SPUtil.getInstence().getString("integralType", "")
                + "&integralValue=" + SPUtil.getInstence().getString("integralValue", "");

        initWebView(zweb, url);
    }

    private void initWebView(ZWebView webView, String url) {
        webView.setDefaultHandler(new DefaultHandler());
        // The page is loaded through the analytics helper rather than directly on the web view.
        SensorsDataAutoTrackHelper.loadUrl(webView, url);
        // clearCache(true) also wipes disk files, which happens only when xUtils runs in debug
        // mode.
        webView.clearCache(x.isDebug());

        webView.setWebViewLoadFinish(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Alpha 0 keeps the web view see-through over the transparent dialog window.
        webView.getBackground().setAlpha(0);
        //分享
        webView.registerHandler("doShare", (data, function) -> {
            // Data must parse as a JSON object; bad data is only printed. The object is
            // re-serialized and parsed again by Gson in shareInfo.
            try {
                JSONObject obj = new org.json.JSONObject(data);
                shareInfo(obj.toString(), webView);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        });

        webView.registerHandler("closeSolar", (data, function) -> {
            // Dismisses only while visible, so a call that arrives after the dialog is hidden is
            // ignored.
            if (isVisible())
                dismiss();
        });
    }

    private void shareInfo(String value, ZWebView webView) {
        ShareResponse res = GsonUtil.GsonToBean(value, ShareResponse.class);
        // When GsonUtil yields null, a 参数错误 toast appears instead of the share panel.
        if (res != null) {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle(res.getTitle());
            oks.setTitleUrl(res.getTitleUrl());   // 标题的超链接
            oks.setText(res.getText());
            oks.setImageUrl(res.getImageUrl());
            oks.setUrl(res.getUrl());
            oks.setComment("");
            oks.setSite(res.getSite());
            oks.setSiteUrl(res.getSiteUrl());
            oks.show(getActivity());
        } else {
            ToastUtil.toastShort("参数错误");
        }
    }

    /**
     * Load callbacks from ZWebView need no handling here.
     */
    @Override
    public void onPageFinish(boolean isShow) {

    }

    @Override
    public void onNormal(String url) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page view to Sensors Analytics.
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


    /**
     * 神策Fragment Hidden统计 API
     **/
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

}
