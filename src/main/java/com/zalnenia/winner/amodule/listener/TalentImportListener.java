/*
 * Imports a list of ids for the logged-in account. The ids are serialized to JSON by GsonUtil and
 * posted with the stored 'user_account' as agentCode. If the response 'code' equals "200", it
 * shows a completion toast, posts RefreshEvent(1) on the default EventBus and finishes the
 * activity given to the constructor. Any other code shows the server's 'msg' text.
 */
package com.zalnenia.winner.amodule.listener;

import android.app.Activity;

import com.zalnenia.winner.amodule.main.bean.eventbus.RefreshEvent;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.libs.http.HttpUtil;
import com.libs.utils.GsonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TalentImportListener implements OnImportListener {

    Activity activity;
    private String agentCode;

    public TalentImportListener(Activity activity){
        this.activity = activity;
        // The stored account is read once here, with an empty string when none is saved.
        agentCode = SPUtil.getInstence().getString("user_account", "");
    }

    @Override
    public void onImport(List ids) {
        RequestParams params = new RequestParams(HttpUrl.URL_TALENT_IMPORT_CUSTOMER);
        // The account is read again on each call, so the request carries the value stored at
        // import time.
        params.addParameter("agentCode", SPUtil.getInstence().getString("user_account", ""));
        params.addParameter("ids", GsonUtil.GsonString(ids));
        HttpUtil.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Android's org.json getString also turns a numeric code into text, so both
                    // 200 and "200" match.
                    if ("200".equals(json.getString("code"))) {
                        ToastUtil.toastLong("导入完成");

                        EventBus.getDefault().post(new RefreshEvent(1));
                        // The activity is finished only after a successful import, so on any
                        // failure the user stays on it.
                        activity.finish();
                    } else {
                        ToastUtil.toastLong(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors are shown with the exception message, and the activity
                // stays open.
                ToastUtil.toastLong("onError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
