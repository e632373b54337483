package com.zalnenia.winner.utils;

import android.text.TextUtils;

import com.zalnenia.winner.amodule.account.activity.LoginActivity;
import com.zalnenia.winner.amodule.account.bean.TrackBean;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.activity.TalentActivity;
import com.zalnenia.winner.app.App;
import com.zalnenia.winner.consts.HttpUrl;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ActyUtils {

    /**
     * 打开链接，app:// 协议跳转至对应页面
     */
    public static void toWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("app://")) {
            if (url.equals("app://talent")) {
                //跳转至人才页面
                ActyUtil.startActivity(App.APP_CONTEXT, TalentActivity.class);
            }
            if (url.contains("app://logout")) {
                //退出
                ActyUtil.finishAllActivity();
                ActyUtil.startActivity(App.APP_CONTEXT, LoginActivity.class);
            }
            return;
        }
        if (url.startsWith("www")) {
            url = "http://" + url;
        }
        if (!url.startsWith("http")) {
            url = HttpUrl.URLHEAD_HTTP + url;
        }

        ActyUtil.startActivity(App.APP_CONTEXT, MainWebActivity.class, "url", url);
    }

    /**
     * 替换链接中的用户参数后跳转
     */
    public static void toReplaceWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Each replace swaps every literal occurrence of its placeholder. A missing preference
        // yields an empty string, so code=user.agentCode becomes code= when no account is saved.
        url = url.replace("user.agentCode", SPUtil.getInstence().getString("user_account", ""));
        url = url.replace("user.branchtype", SPUtil.getInstence().getString("user_branchtype", ""));
        // Tablets get clientType 03 and platformFlag pad; other devices get 01 and mobile.
        url = url.replace("user.clientType", AppUtil.isPad(App.APP_CONTEXT) ? "03" : "01");
        url = url.replace("user.platformFlag", AppUtil.isPad(App.APP_CONTEXT) ? "pad" : "mobile");
        url = url.replace("user.platformType", "01");
        url = url.replace("user.mobile", SPUtil.getInstence().getString("user_mobile", ""));
        url = url.replace("user.idNo", SPUtil.getInstence().getString("id_no", ""));
        url = url.replace("user.role", SPUtil.getInstence().getString("role", ""));
        url = url.replace("user.managecom", SPUtil.getInstence().getString("org_code", ""));
        url = url.replace("user.name", SPUtil.getInstence().getString("user_name", ""));

        ActyUtils.toWeb(url);

    }

    /**
     * 埋点后替换链接中的用户参数并跳转
     */
    public static void toReplaceWeb(String url, TrackBean trackBean) {

        //埋点
        if(trackBean != null) {
            JSONObject properties = new JSONObject();
            try {
                // job_number is read from the id_no preference, the same value used for the
                // user.idNo placeholder.
                properties.put("job_number", SPUtil.getInstence().getString("id_no", ""));                        //工号
                properties.put("modular_name", trackBean.getModular_name());           //模块、产品名称
                String modular_type = trackBean.getModular_type();
                if(!StringUtil.isEmpty(modular_type)) {
                    properties.put("modular_type", modular_type);                      //模块子分类
                }
                SensorsDataAPI.sharedInstance().track(trackBean.getEvent_name(), properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        toReplaceWeb(url);

    }
}
