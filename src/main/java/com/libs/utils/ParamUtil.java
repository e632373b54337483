package com.libs.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ParamUtil {

    /**
     * "name=value" for a url query, the value read from the saved login preferences. The short
     * parameter names map to the stored keys: agent_code to user_account, branch_type to
     * user_branchtype; any other name is read under itself (e.g. org_code).
     */
    public static String getParamStr(Context context, String name) {
        String key;
        if ("agent_code".equals(name)) {
            key = "user_account";
        } else if ("branch_type".equals(name)) {
            key = "user_branchtype";
        } else {
            key = name;
        }
        String value = SPUtil.getInstence(context).getString(key, "");
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name + "=" + value;
    }
}
