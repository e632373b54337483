package com.zalnenia.winner.utils;

import android.util.Log;

/**
 * Logcat output under the caller's tag.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
