// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: the look of the
// notifications JPushInterface posts (icon, flags, defaults).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BasicPushNotificationBuilder {

    static final String CHANNEL_ID = "jpush_default";

    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    private final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.statusBarDrawable = this.context.getApplicationInfo().icon;
    }

    /** Builds a notification that opens the app's launch activity when tapped. */
    Notification build(String title, String alert) {
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            b = new Notification.Builder(context, CHANNEL_ID);
        } else {
            b = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            b.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification n = b.setSmallIcon(statusBarDrawable)
                .setContentTitle(title == null || title.isEmpty() ? label : title)
                .setContentText(alert)
                .build();
        n.flags |= notificationFlags;
        n.defaults = notificationDefaults;
        return n;
    }
}
