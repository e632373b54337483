package com.zalnenia.winner.app;

import android.app.Application;
import android.content.Context;

import com.yuyh.library.imgsel.ISNav;
import com.za.zastatistics.ZAStatisticsManager;
import com.zalnenia.winner.utils.GlideImageLoader;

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
        // The image selector shows its pictures through Glide.
        ISNav.getInstance().init(new GlideImageLoader());
        ZAStatisticsManager.getInstance().init(this, getPackageName(), "android", false);
    }
}
