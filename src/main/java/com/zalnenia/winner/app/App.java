package com.zalnenia.winner.app;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * The application: holds the application context and initialises at start what the app's
 * libraries need.
 */
public class App extends Application {

    public static Context APP_CONTEXT;
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        APP_CONTEXT = getApplicationContext();
        x.Ext.init(this);
    }
}
