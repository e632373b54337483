package com.za.deviceinfo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.za.data.AppPerData;
import com.za.util.Constant;
import com.za.util.HttpDevUtil;
import com.za.util.LogUtil;
import com.za.util.ZALog;

/**
 * Upload thread of EventManager. Its Handler's messages are sent as Gson JSON POSTs through
 * HttpDevUtil (HttpURLConnection) to Constant.SERVER_HEAD plus:
 * what=1 an event (obj AutoPointInfo) to PATH_EVENT,
 * what=3 the device info (a copy of EventManager's AutoPointInfo template) to PATH_DEVICE,
 * what=11 performance data (obj AppPerData) to PATH_PERF.
 */
public class HttpThread extends HandlerThread implements Handler.Callback {

    private static final String TAG = "HttpThread";

    private final Gson gson = new Gson();

    public HttpThread(String name) {
        super(name);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof AutoPointInfo) {
                    String json = gson.toJson(msg.obj);
                    writeLog(msg.what, json);
                    upload(Constant.PATH_EVENT, json);
                }
                return true;
            case 3:
                AutoPointInfo deviceInfo = new AutoPointInfo();
                deviceInfo.setAutoPointInfo(EventManager.getInstance().getAutoPointInfo());
                String deviceJson = gson.toJson(deviceInfo);
                writeLog(msg.what, deviceJson);
                upload(Constant.PATH_DEVICE, deviceJson);
                return true;
            case 11:
                if (msg.obj instanceof AppPerData) {
                    String perJson = gson.toJson(msg.obj);
                    writeLog(msg.what, perJson);
                    upload(Constant.PATH_PERF, perJson);
                }
                return true;
            default:
                return false;
        }
    }

    private void upload(String path, String json) {
        String reply = HttpDevUtil.postJson(path, json);
        ZALog.d(TAG, path + " reply:" + reply);
    }

    /**
     * Copies the record into the matching debug log (statistics, deviceinfo or performance). The
     * log asks EventManager's context for permission, so any failure there is only printed.
     */
    private void writeLog(int what, String json) {
        try {
            if (1 == what)
                LogUtil.writeStatisticsLogFile(TAG, json);
            else if (3 == what)
                LogUtil.writeDeviceInfoLogFile(TAG, json);
            else
                LogUtil.writePerformanceLogFile(TAG, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
