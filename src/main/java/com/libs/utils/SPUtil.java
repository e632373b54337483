package com.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access for the library; uses the package's default preferences file.
 */
public class SPUtil {

    private final SharedPreferences mSp;

    protected SPUtil(Context context) {
        mSp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The framework caches the preferences file, so a wrapper per call costs nothing. */
    public static SPUtil getInstence(Context context) {
        return new SPUtil(context);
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
