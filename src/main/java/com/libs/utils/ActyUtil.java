package com.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts activities with string or bundle extras, and keeps the stack of open BaseActy screens so
 * that they can all be closed at once (logout, forced re-login).
 */
public class ActyUtil {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * The most recently opened registered activity that is still alive, or null.
     */
    public static synchronized Activity currentActivity() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity activity = sActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every registered activity and empties the stack.
     */
    public static void finishAllActivity() {
        List<Activity> copy;
        synchronized (ActyUtil.class) {
            copy = new ArrayList<>(sActivities);
            sActivities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(newIntent(context, cls));
    }

    public static void startActivity(Context context, Class<?> cls, String key, String value) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    /**
     * The bundle is read back with getIntent().getBundleExtra(key).
     */
    public static void startActivity(Context context, Class<?> cls, String key, Bundle bundle) {
        Intent intent = newIntent(context, cls);
        intent.putExtra(key, bundle);
        context.startActivity(intent);
    }

    /**
     * keys[i] is paired with values[i]; extra keys without a value are skipped.
     */
    public static void startActivity(Context context, Class<?> cls, String[] keys, String[] values) {
        Intent intent = newIntent(context, cls);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length && i < values.length; i++) {
                intent.putExtra(keys[i], values[i]);
            }
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, String key, String value) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(key, value);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent newIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting from the application (or a service) context needs a task to start in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
