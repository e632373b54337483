// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves. There is no push
// server: the alias and tags are only kept on the device, and a message reaches the app through
// receiveMessage/receiveNotification, which broadcast the same actions and extras as the SDK, to the
// app's own package, so a receiver for ACTION_MESSAGE_RECEIVED can pass it on.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static BasicPushNotificationBuilder defaultBuilder;
    private static int nextNotificationId = 1;
    private static boolean inited;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        inited = true;
    }

    /** The SDK's page statistics: nothing to record here. */
    public static void onResume(Context context) {
    }

    /** The SDK's page statistics: nothing to record here. */
    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void setPushNotificationBuilder(int builderId, BasicPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    /** Keeps the alias on the device; the sequence only identifies the request in the log. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        Log.d(TAG, "alias #" + sequence + " = " + alias);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags == null ? new HashSet<>() : new HashSet<>(tags)).apply();
        Log.d(TAG, "tags #" + sequence + " = " + tags);
    }

    /**
     * A custom message arrived: broadcast ACTION_MESSAGE_RECEIVED with EXTRA_TITLE, EXTRA_MESSAGE
     * and EXTRA_EXTRA (JSON text) to the app. Dropped while push is stopped or before init.
     */
    public static void receiveMessage(Context context, String title, String message, String extras) {
        if (!readyToDeliver(context)) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
    }

    /**
     * A notification arrived: post it with the builder of that id (or the default one), then
     * broadcast ACTION_NOTIFICATION_RECEIVED. Returns the notification id, or 0 if dropped.
     */
    public static int receiveNotification(Context context, int builderId, String title, String alert,
                                          String extras) {
        if (!readyToDeliver(context)) {
            return 0;
        }
        BasicPushNotificationBuilder builder = builders.get(builderId);
        if (builder == null) {
            builder = defaultBuilder != null ? defaultBuilder : new BasicPushNotificationBuilder(context);
        }
        int id = nextNotificationId++;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(id, builder.build(title, alert));
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
        return id;
    }

    private static boolean readyToDeliver(Context context) {
        if (!inited || isPushStopped(context)) {
            Log.d(TAG, "push not running; message dropped");
            return false;
        }
        return true;
    }
}
