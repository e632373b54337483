package com.zalnenia.winner.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnenia.winner.amodule.main.activity.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Passes a custom push message from JPush's broadcast (ACTION_MESSAGE_RECEIVED, the manifest's
 * filter) on to the main screen's in-app receiver, which shows it as a notification. AndroidX's
 * LocalBroadcastManager is the one this package's wrapper registers receivers with.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent local = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
                .putExtra(MainActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);
    }
}
