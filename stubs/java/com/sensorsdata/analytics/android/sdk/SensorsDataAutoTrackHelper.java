// Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.sdk), which no
// registry serves: the automatic-tracking hooks record nothing (verbose logcat only); loadUrl
// loads the page.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioGroup;

/**
 * Each static hook logs its arguments, except that onFragmentViewCreated logs only the fragment
 * and trackListView leaves out the row view; loadUrl just hands the address to the WebView.
 */
public class SensorsDataAutoTrackHelper {

    private static final String TAG = "SensorsAutoTrack";

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public static void trackViewOnClick(View view) {
        Log.v(TAG, "click " + view);
    }

    public static void trackRadioGroup(RadioGroup group, int checkedId) {
        Log.v(TAG, "radio " + group + " " + checkedId);
    }

    public static void trackMenuItem(MenuItem item) {
        Log.v(TAG, "menu " + item);
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        Log.v(TAG, "dialog " + dialog + " " + which);
    }

    public static void trackListView(AdapterView<?> parent, View view, int position) {
        Log.v(TAG, "list " + parent + " " + position);
    }

    public static void trackFragmentResume(Object fragment) {
        Log.v(TAG, "resume " + fragment);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        Log.v(TAG, "hidden " + fragment + " " + hidden);
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState) {
        Log.v(TAG, "view created " + fragment);
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        Log.v(TAG, "visible " + fragment + " " + isVisibleToUser);
    }
}
