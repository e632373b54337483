package com.libs.base;

/**
 * Process-wide app state. It starts at STATUS_FORCE_KILLED (-1) in every new process; the login
 * screen sets STATUS_NORMAL (2). A screen restored by the system into a fresh process, after the
 * old one was killed in the background, therefore still reads -1 and restarts the app.
 */
public class AppStatusManager {

    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 2;

    private static final AppStatusManager sInstance = new AppStatusManager();

    private volatile int appStatus = STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return sInstance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
