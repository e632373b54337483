/*
 * Button that, when its Statistics method is called, posts one usage record to
 * HttpUrl.URL_ADDStatistics. The record joins the stored user account, the caller's module code,
 * device and OS details and the app's version name. Nothing in this class calls Statistics on
 * click, so the caller must call it. The reply goes to a bare HttpStringResponse, and no result is
 * read here.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.AppUtil;

import org.xutils.http.RequestParams;

public class StatisticsButton extends Button {
    public StatisticsButton(Context context) {
        super(context);
    }

    public StatisticsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Fills the request body in one pass and posts it. agentCode falls back to an empty string
     * when no "user_account" value is stored. clientType is "03" when AppUtil.isPad reports a
     * tablet and "01" otherwise. platformType and channel are always "01".
     */
    public void Statistics(String modularCode){
        RequestParams reqParams = new RequestParams(HttpUrl.URL_ADDStatistics);
        reqParams.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        reqParams.addBodyParameter("modularCode", modularCode);
        reqParams.addBodyParameter("clientType", AppUtil.isPad(getContext()) ? "03" : "01");
        reqParams.addBodyParameter("platformType","01");
        reqParams.addBodyParameter("channel","01");
        reqParams.addBodyParameter("systemVersion", Build.VERSION.RELEASE);
        // Empty when the package lookup fails, so the server can receive a blank clientVersion.
        reqParams.addBodyParameter("clientVersion",getVersionName());
        reqParams.addBodyParameter("deviceType", Build.MODEL);
        HttpUtil.post(reqParams, new HttpStringResponse());
    }
    /**
     * Returns the versionName string, or an empty string if the package lookup throws.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
