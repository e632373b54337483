package com.zalnenia.winner.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.zalnenia.winner.app.App;

/**
 * Toasts on the application context. Callable from any thread: the toast is always shown on the
 * main thread. Empty messages are not shown.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT, -1);
    }

    public static void toastShort(int resId) {
        show(App.APP_CONTEXT.getString(resId), Toast.LENGTH_SHORT, -1);
    }

    public static void toastLong(String msg) {
        show(msg, Toast.LENGTH_LONG, -1);
    }

    /** A long toast placed with the given Gravity (e.g. Gravity.CENTER). */
    public static void toastLong(String msg, int gravity) {
        show(msg, Toast.LENGTH_LONG, gravity);
    }

    public static void toastLongCenter(String msg) {
        show(msg, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void show(final String msg, final int duration, final int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable r = () -> {
            Toast toast = Toast.makeText(App.APP_CONTEXT, msg, duration);
            if (gravity != -1) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
