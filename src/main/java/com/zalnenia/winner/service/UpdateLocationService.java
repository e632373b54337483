/*
 * The service runs on the main looper. onStartCommand arms a timeout on the handler and starts
 * LocationHelper, whose listener hands the fix to upload. upload cancels the timeout before
 * posting, and the post's onFinished stops the service. onDestroy clears the timeout and the
 * location updates, however the service ends.
 */
package com.zalnenia.winner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.LocationHelper;

import org.xutils.http.RequestParams;

/**
 * Reports where the agent logged in. Started after login with the account in the "userName"
 * extra: it takes one location fix and posts agentCode, lng, lat and address to UPDATE_LOCATION,
 * then stops. Without a fix within two minutes it stops without posting.
 */
public class UpdateLocationService extends Service {

    private static final long TIMEOUT_MILLIS = 2 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This calls stopSelf() without an id, so it ends the service even when newer starts are
     * pending.
     */
    private final Runnable timeout = this::stopSelf;
    private LocationHelper locationHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String userName = intent == null ? null : intent.getStringExtra("userName");
        if (TextUtils.isEmpty(userName)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        // Each start replaces the listener, so a fix is reported with the latest start's account
        // and id.
        locationHelper.setBDLocationListener(location -> upload(userName, location, startId));
        // Removing first keeps a single pending timeout, so a repeated start restarts the
        // two-minute window.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
        locationHelper.startLocation();
        return START_NOT_STICKY;
    }

    private void upload(String userName, BDLocation location, final int startId) {
        // Cancelled here so the timeout cannot stop the service while the post is still running.
        handler.removeCallbacks(timeout);
        if (location == null) {
            stopSelf(startId);
            return;
        }
        RequestParams params = new RequestParams(HttpUrl.UPDATE_LOCATION);
        params.addBodyParameter("agentCode", userName);
        params.addBodyParameter("lng", String.valueOf(location.getLongitude()));
        params.addBodyParameter("lat", String.valueOf(location.getLatitude()));
        params.addBodyParameter("address", location.getAddress() == null ? "" : location.getAddress().address);
        HttpUtil.post(params, new HttpStringResponse() {
            @Override
            public void onFinished() {
                super.onFinished();
                // This runs after success or failure. stopSelf(startId) is ignored when a newer
                // start has arrived since.
                stopSelf(startId);
            }
        });
    }

    @Override
    public void onDestroy() {
        // This keeps the timeout and location callbacks from firing after the service is gone.
        handler.removeCallbacks(timeout);
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
        super.onDestroy();
    }
}
