package com.libs.http;

import android.app.Activity;

import com.libs.views.ProgressMiniBar;

/**
 * Shows and hides a ProgressMiniBar only while its activity can hold a window.
 */
final class LoadingBars {

    private LoadingBars() {
    }

    /** Shows bar (created if null) over activity and returns it; null if the activity is gone. */
    static ProgressMiniBar show(Activity activity, String message, ProgressMiniBar bar) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return bar;
        }
        if (bar == null) {
            bar = new ProgressMiniBar(activity);
        }
        bar.showBar(message);
        return bar;
    }

    static void hide(Activity activity, ProgressMiniBar bar) {
        if (bar != null && activity != null && !activity.isDestroyed()) {
            bar.hideBar();
        }
    }
}
