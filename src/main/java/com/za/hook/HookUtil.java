package com.za.hook;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.za.deviceinfo.EventManager;
import com.za.util.FragmentFilterUtil;
import com.za.util.ZALog;

/**
 * Records what the SDK's hook points are given. No bytecode weaving exists in this build, so
 * nothing is intercepted here: the app reports pages through ZAStatisticsManager and WebViews
 * through OkHttpHooker.loadUrl.
 *
 * The constructor runs inside EventManager's constructor, so it must not reach
 * EventManager.getInstance() (not even through ZALog.i, which asks LogUtil for permission).
 */
public class HookUtil {

    private static final String TAG = "HookUtil";
    private static HookUtil instance = null;

    private Context context = null;
    private boolean webViewHooked = false;

    private HookUtil() {
    }

    public static HookUtil getInstance() {
        if (null == instance)
            instance = new HookUtil();
        return instance;
    }

    /**
     * Keeps the application context EventManager was initialised with.
     */
    public void attachContext() {
        Context ctx = EventManager.getInstance().getContext();
        context = null == ctx ? null : ctx.getApplicationContext();
        ZALog.d(TAG, "attachContext:" + context);
    }

    /**
     * Marks WebView tracking as wanted; pages loaded through OkHttpHooker.loadUrl get the "myObj" bridge.
     */
    public void hookWebView() {
        webViewHooked = true;
        ZALog.d(TAG, "hookWebView");
    }

    /**
     * Records the fragment as the one whose next page start passes FragmentFilterUtil, and notes
     * the class names of it and of its activity.
     */
    public void attachFragment(Fragment fragment) {
        if (null == fragment)
            return;
        FragmentFilterUtil.saveFragment = fragment;
        FragmentFilterUtil.currentFragment = fragment.getClass().getName();
        Activity activity = fragment.getActivity();
        if (null != activity)
            FragmentFilterUtil.currentActivity = activity.getClass().getName();
        ZALog.d(TAG, "attachFragment:" + FragmentFilterUtil.currentFragment + " in " + FragmentFilterUtil.currentActivity);
    }
}
