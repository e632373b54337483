/*
 * Shows a screen of buttons that open the SDK's log files in an external viewer. Each log button
 * asks getPath for the current hour's file in one of three log directories, and openFile falls
 * back to getLastFile when that file does not exist. openFile then hands the file to another app
 * through a VIEW intent, the output button opens the system content picker, and the close button
 * finishes the activity. Every click handler runs its action before reporting the click to
 * SensorsDataAutoTrackHelper.
 */
package com.za.visual;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.za.deviceinfo.EventManager;
import com.za.util.LogUtil;
import com.za.zastatistics.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDKLogActivity extends Activity{
    private final static String TAG = SDKLogActivity.class.getSimpleName();

    /**
     * Selectors passed to getPath; each one picks one LogUtil log directory.
     */
    private final static int FILE_TYPE_RUNNING = 0x1;
    private final static int FILE_TYPE_STATICTICS = 0x2;
    private final static int FILE_TYPE_PER = 0x3;

    private Button btnClose;
    private Button btnRunning;
    private Button btnStatistics;
    private Button btnPer;
    private Button btnOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate~");
        setContentView(R.layout.activity_sdk_log);

        btnClose = (Button) findViewById(R.id.btn_close);
        btnRunning = (Button) findViewById(R.id.btn_sdk_log_running);
        btnStatistics = (Button) findViewById(R.id.btn_sdk_log_statistics);
        btnPer = (Button) findViewById(R.id.btn_sdk_log_per);
        btnOutput = (Button) findViewById(R.id.btn_sdk_log_output);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKLogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        btnRunning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If this hour has no file yet, openFile falls back to the newest file in the same
                // directory.
                openFile(getPath(FILE_TYPE_RUNNING));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        btnStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(getPath(FILE_TYPE_STATICTICS));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        btnPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(getPath(FILE_TYPE_PER));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });

        btnOutput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system picker rather than a specific log file.
                openDir();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        });
    }

    /**
     * Expects a path built by getPath, because the fallback cuts a fixed 20-character file name
     * off its end. When neither that file nor any file in its directory exists, it shows a short
     * toast and starts nothing.
     */
    public void openFile(String path) {
        Log.i(TAG, "openFile:" + path);
        File cacheFile = new File(path);
        if (!cacheFile.isFile()) {
            Log.i(TAG, "!file.isFile");
            // Strip the "/log_yyyyMMdd_HH.log" part to get the log directory
            cacheFile = getLastFile(path.substring(0, path.length() - 20));
            if(cacheFile == null){
                // The toast uses the context held by EventManager, not this activity.
                Toast.makeText(EventManager.getInstance().getContext(), "无日志文件", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (cacheFile.isDirectory()) {
            Log.i(TAG, "isDirectory");

        }

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cacheFile), "text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            intent.setDataAndType(Uri.fromFile(cacheFile), "text/plain");

            startActivity(intent);
        }


    }

    /**
     * Started with startActivity, so whatever the user picks is not returned to this activity.
     */
    public void openDir() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivity(intent);
    }

    /**
     * Builds <dir>/log_<yyyyMMdd_HH>.log for the current hour, so the running log at 9 a.m. ends
     * in log_<date>_09.log. The directory comes from LogUtil.mkDir, and an unknown type returns
     * null.
     */
    private String getPath(int type) {
        StringBuilder builder = null;
        switch (type) {
            case FILE_TYPE_PER:
                builder = new StringBuilder(LogUtil.mkDir(LogUtil.LOG_PER_FILE_DIR.getAbsolutePath()).getPath() + File.separator);
                builder.append("log");
                builder.append("_");
                builder.append(new SimpleDateFormat("yyyyMMdd_HH").format(new Date())).append(".log");
                return builder.toString();
            case FILE_TYPE_STATICTICS:
                builder = new StringBuilder(LogUtil.mkDir(LogUtil.LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath() + File.separator);
                builder.append("log");
                builder.append("_");
                builder.append(new SimpleDateFormat("yyyyMMdd_HH").format(new Date())).append(".log");
                return builder.toString();
            case FILE_TYPE_RUNNING:
                builder = new StringBuilder(LogUtil.mkDir(LogUtil.LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator);
                builder.append("log");
                builder.append("_");
                builder.append(new SimpleDateFormat("yyyyMMdd_HH").format(new Date())).append(".log");
                return builder.toString();
        }
        return null;
    }

    /**
     * Returns the regular file with the greatest name in filePath, or null if there is none.
     * listFiles gives null when the path is not a readable directory, and that case is treated
     * here as zero files.
     */
    public File getLastFile(String filePath) {
        Log.i(TAG, "getLastFile~ " + filePath);
        File cacheFile = new File(filePath);
        File[] arrFile = cacheFile.listFiles();
        int numOfFiles;
        if (arrFile == null) {
            numOfFiles = 0;
        } else {
            numOfFiles = arrFile.length;
        }
        File lastCacheFile = null;
        // Starting from the empty string makes any non-empty name win the first comparison. The
        // yyyyMMdd_HH part is zero-padded and fixed-width, so plain string order of the log_ names
        // follows time order; log_<date>_10.log beats log_<date>_09.log.
        String name = "";
        for (int i = 0; i < numOfFiles; i++) {
            Log.i(TAG,"arrFile[i].getName():"+i+":"+arrFile[i].getName());
            // Subdirectories are skipped and can never be returned.
            if (arrFile[i].isFile() ) {
                if(name.compareTo(arrFile[i].getName()) < 0){
                    lastCacheFile = arrFile[i];
                    name = arrFile[i].getName();
                    Log.i(TAG, "name:" + name);
                }

            }
        }
    return lastCacheFile;
}
}
