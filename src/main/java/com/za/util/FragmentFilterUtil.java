package com.za.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * State for filtering fragment page events inside a tab activity. ZAStatisticsManager.initTabActivity
 * registers the tab activity; HookUtil.attachFragment records the fragment to let through and where
 * it lives.
 */
public class FragmentFilterUtil {

    /** Class name (package plus class) of the registered tab activity. */
    public static String FILTER_NAME = null;

    public static Activity filterActivity = null;

    /** The fragment whose next pageStart passes the filter; cleared once it has passed. */
    public static Fragment saveFragment = null;

    /** Class names of the last attached fragment and of its activity. */
    public static String currentFragment = null;
    public static String currentActivity = null;

    /** Result of the last isInitActivity() call. */
    public static boolean isInnerActivity = false;

    /**
     * True when a tab activity is registered and the current activity is that one, or is not yet
     * known. Fragment page events are then reported by the tab calls, not by pageStart/pageEnd.
     */
    public static boolean isInitActivity() {
        if (StringUtil.isNull(FILTER_NAME)) {
            isInnerActivity = false;
        } else {
            isInnerActivity = StringUtil.isNull(currentActivity) || FILTER_NAME.equals(currentActivity);
        }
        return isInnerActivity;
    }
}
