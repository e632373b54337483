// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves: nothing is
// sent anywhere; page times and events are only written to logcat.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static String appChannel = "";

    public static void onResume(Context context) {
        onPageStart(context, context.getClass().getName());
    }

    public static void onPause(Context context) {
        onPageEnd(context, context.getClass().getName());
    }

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (start != null) {
            Log.d(TAG, "page " + pageName + " " + (SystemClock.elapsedRealtime() - start) + " ms"
                    + " channel=" + appChannel);
        }
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d(TAG, "event " + eventId + " label=" + label + " acc=" + acc + " channel=" + appChannel);
    }

    /**
     * The third argument is ignored here. The channel is kept only in this static field for the
     * life of the process and shows up only in log lines. Baidu's service uses this flag to decide
     * whether to store the channel.
     */
    public static void setAppChannel(Context context, String channel, boolean saveChannelWithCode) {
        appChannel = channel == null ? "" : channel;
    }
}
