// Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android.sdk), which no
// registry serves: events are not sent anywhere, only written to logcat.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final String anonymousId = UUID.randomUUID().toString();
    private String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /** A random id for this process, standing for the device until login. */
    public String getAnonymousId() {
        return anonymousId;
    }

    public synchronized void login(String loginId) {
        this.loginId = loginId;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, eventName + " " + distinctId() + " " + properties);
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        Log.d(TAG, "installation " + eventName + " " + distinctId() + " " + properties);
    }

    private synchronized String distinctId() {
        return loginId != null ? loginId : anonymousId;
    }
}
