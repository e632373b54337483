package com.zalnenia.winner.utils;

import android.content.Context;

import com.zalnenia.winner.app.App;

/**
 * The app's saved settings and login values: com.libs.utils.SPUtil's preferences file, reached
 * through the application context.
 */
public class SPUtil extends com.libs.utils.SPUtil {

    private SPUtil(Context context) {
        super(context);
    }

    /** Over the application context (App.APP_CONTEXT). */
    public static SPUtil getInstence() {
        return getInstence(App.APP_CONTEXT);
    }

    public static SPUtil getInstence(Context context) {
        return new SPUtil(context);
    }
}
