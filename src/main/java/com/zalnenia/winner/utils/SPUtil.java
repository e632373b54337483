package com.zalnenia.winner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnenia.winner.app.App;

/**
 * The app's saved settings and login values, over the package's default SharedPreferences file
 * (the same file com.libs.utils.SPUtil uses). Writes are applied asynchronously.
 */
public class SPUtil {

    private static SPUtil sInstance;
    private final SharedPreferences mSp;

    private SPUtil(Context context) {
        mSp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Over the application context (App.APP_CONTEXT). */
    public static SPUtil getInstence() {
        return getInstence(App.APP_CONTEXT);
    }

    public static synchronized SPUtil getInstence(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new SPUtil(app != null ? app : context);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }
}
