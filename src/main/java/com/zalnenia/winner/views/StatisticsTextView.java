/*
 * TextView that, when its Statistics method is called, posts one usage record to
 * HttpUrl.URL_ADDStatistics. The record joins the stored account, the module code, device and OS
 * details and the app's version name. The body matches the one StatisticsButton sends field for
 * field, so a change to one should be made in both. Nothing here calls Statistics on click, and
 * the reply is not read.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.AppUtil;

import org.xutils.http.RequestParams;

public class StatisticsTextView extends TextView {
    public StatisticsTextView(Context context) {
        super(context);
    }

    public StatisticsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Builds and posts the body in one pass. agentCode becomes an empty string when no
     * "user_account" value is stored. clientType is "03" on a tablet per AppUtil.isPad, else "01".
     * platformType and channel are fixed at "01".
     */
    public void Statistics(String modularCode){
        RequestParams reqParams = new RequestParams(HttpUrl.URL_ADDStatistics);
        reqParams.addBodyParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        reqParams.addBodyParameter("modularCode", modularCode);
        reqParams.addBodyParameter("clientType", AppUtil.isPad(getContext()) ? "03" : "01");
        reqParams.addBodyParameter("platformType","01");
        reqParams.addBodyParameter("channel","01");
        reqParams.addBodyParameter("systemVersion", Build.VERSION.RELEASE);
        // May be an empty string when getVersionName catches a lookup failure.
        reqParams.addBodyParameter("clientVersion",getVersionName());
        reqParams.addBodyParameter("deviceType", Build.MODEL);
        HttpUtil.post(reqParams, new HttpStringResponse());
    }
    /**
     * Returns versionName. It falls back to an empty string if the lookup fails.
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
