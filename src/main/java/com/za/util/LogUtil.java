/*
 * Appends timestamped lines to four kinds of log files under external storage: running,
 * statistics, performance and device info. Each kind has its own writer, which is opened lazily in
 * append mode, and its own in-memory list of recent lines. Writing happens only when isDebug is
 * true and write permission is held. The permission check on API 23+ goes through the Context held
 * by EventManager. Writers stay open across calls until endWriteFile or destroy closes them, and a
 * failed append on any writer closes all four. openLogDir hands the statistics folder to a system
 * picker through a FileProvider URI.
 */
package com.za.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.za.deviceinfo.EventManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class LogUtil {

    private static final String TAG = LogUtil.class.getSimpleName();

    public static final String SUFFIX = ".log"; // 后缀名

    /**
     * Master switch read by every write method. It is false by default, so nothing is written
     * until setDebug(true) is called.
     */
    public static boolean isDebug = false;

    /**
     * Cap on each in-memory list. When an add makes a list 1001 entries long, the oldest entry is
     * dropped, so each list keeps the newest 1000 lines.
     */
    public static final int MAX_NUM_OF_LOG = 1000;

    /**
     * Relative path joined onto the external storage root by getLogFolder; the leading ./ stays in
     * the resulting path.
     */
    public static final String FILE_RESOURCE = "./za/sdk/log/";

    /**
     * Writers for the running, statistics, performance and device-info files. Each is null until
     * its write method first opens it, and null again after endWriteFile.
     */
    private static BufferedWriter mBufferedWriter;
    private static BufferedWriter bwStatisticsLog;
    private static BufferedWriter bwPerforenceLog;
    private static BufferedWriter bwDeviceInfoLog;

    /**
     * Computed at class load, so the four folders are created under external storage the first
     * time LogUtil is touched, whether or not debugging is on.
     */
    public static File LOG_FILE_DIR = getLogFolder(FILE_RESOURCE + "running");
    public static File LOG_STATISTICS_FILE_DIR = getLogFolder(FILE_RESOURCE + "statistics");
    public static File LOG_PER_FILE_DIR = getLogFolder(FILE_RESOURCE + "performance");
    public static File LOG_DEVICEINFO_FILE_DIR = getLogFolder(FILE_RESOURCE + "deviceinfo");

    /**
     * In-memory copies of recent lines, filled even when no file writer could be opened. The
     * getters return these same list objects, not copies.
     */
    public static LinkedList<String> logList = new LinkedList<>();
    public static LinkedList<String> logStatisticsList = new LinkedList<>();
    public static LinkedList<String> logPerformenceList = new LinkedList<>();
    public static LinkedList<String> logDeviceInfoList = new LinkedList<>();

    private static LogUtil instance;

    public LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Flushes and closes each open writer and nulls it even if close threw. The next write of that
     * kind then reopens a file named for the then-current hour.
     */
    public static void endWriteFile() {
        if (null != mBufferedWriter) {
            try {
                mBufferedWriter.flush();
                mBufferedWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBufferedWriter = null;
        }
        if (null != bwStatisticsLog) {
            try {
                bwStatisticsLog.flush();
                bwStatisticsLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwStatisticsLog = null;
        }
        if (null != bwPerforenceLog) {
            try {
                bwPerforenceLog.flush();
                bwPerforenceLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwPerforenceLog = null;
        }
        if (null != bwDeviceInfoLog) {
            try {
                bwDeviceInfoLog.flush();
                bwDeviceInfoLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwDeviceInfoLog = null;
        }
    }

    /**
     * Running-log path: with debug on and permission granted, it lazily opens the hourly file in
     * append mode, formats a line, stores it in logList and appends it to the file with an
     * immediate flush.
     */
    public static void writeLogFile(String tag, String msg) {
        if (!isDebug || !hasPermission()) {
            return;
        }

        if (StringUtil.isNull(msg)) {
            return;
        }

        // The file name is fixed when the writer opens: at 14:xx the name is
        // log_<yyyyMMdd>_14.log, and lines keep going there past the hour until endWriteFile
        // closes the writer. If storage is unmounted, the writer stays null and the line reaches
        // only logList.
        if (null == mBufferedWriter && isSDCARDMounted()) {
            try {
                String fileName = "log" + "_" +
                        new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX;
                File mFile = new File(mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator +
                        fileName);
                Log.i(TAG, "mFile:" + mFile.exists());
                mBufferedWriter = new BufferedWriter(new FileWriter(mFile, true));
                Log.i(TAG, "writeLogFile:" + mFile.toString());
            } catch (IOException e) {
                mBufferedWriter = null;
                e.printStackTrace();
                return;
            }
            Log.e(TAG, "null == mBufferedWriter:" + (null == mBufferedWriter));
        }

        // For tag Net and msg ok at 09:05:03.007 this yields 09:05:03:007: [Net] ok followed by a
        // newline.
        String debugInfo = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [" + tag + "] " + msg
                + "\n";
        logList.addLast(debugInfo);
        if (logList.size() > MAX_NUM_OF_LOG) {
            logList.removeFirst();
        }

        try {
            if (null != mBufferedWriter) {
                mBufferedWriter.append(debugInfo);
                mBufferedWriter.flush();
                Log.i(TAG, tag + "===" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            endWriteFile();
        }
    }

    /**
     * Same flow as writeLogFile but for the statistics folder and logStatisticsList. The tag
     * argument is not used: every line is labeled [upload] :, and nothing is echoed to Logcat
     * after writing.
     */
    public static void writeStatisticsLogFile(String tag, String msg) {
        if (!isDebug || !hasPermission()) {
            return;
        }

        if (StringUtil.isNull(msg)) {
            return;
        }

        if (null == bwStatisticsLog && isSDCARDMounted()) {
            try {
                String fileName = "log" + "_" +
                        new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX;
                File mFile = new File(mkDir(LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath() + File.separator +
                        fileName);
                bwStatisticsLog = new BufferedWriter(new FileWriter(mFile, true));
                Log.i(TAG, "writeStatisticsLogFile:" + mFile.toString());
            } catch (IOException e) {
                bwStatisticsLog = null;
                e.printStackTrace();
                return;
            }
            Log.e(TAG, "null == bwStatisticsLog:" + (null == bwStatisticsLog));
        }

        String debugInfo = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logStatisticsList.addLast(debugInfo);
        if (logStatisticsList.size() > MAX_NUM_OF_LOG) {
            logStatisticsList.removeFirst();
        }
        try {
            if (null != bwStatisticsLog) {
                bwStatisticsLog.append(debugInfo);
                bwStatisticsLog.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            endWriteFile();
        }
    }

    /**
     * Same flow for the performance folder and logPerformenceList, again ignoring tag and labeling
     * each line [upload] :.
     */
    public static void writePerformanceLogFile(String tag, String msg) {
        if (!isDebug || !hasPermission()) {
            return;
        }

        if (StringUtil.isNull(msg)) {
            return;
        }

        if (null == bwPerforenceLog && isSDCARDMounted()) {
            try {
                String fileName = "log" + "_" +
                        new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX;
                File mFile = new File(mkDir(LOG_PER_FILE_DIR.getAbsolutePath()).getPath() + File.separator +
                        fileName);
                bwPerforenceLog = new BufferedWriter(new FileWriter(mFile, true));
                Log.i(TAG, "bwPerforenceLog:" + mFile.toString());
            } catch (IOException e) {
                bwPerforenceLog = null;
                e.printStackTrace();
                return;
            }
            Log.e(TAG, "null == bwPerforenceLog:" + (null == bwPerforenceLog));
        }

        String debugInfo = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logPerformenceList.addLast(debugInfo);
        if (logPerformenceList.size() > MAX_NUM_OF_LOG) {
            logPerformenceList.removeFirst();
        }
        try {
            if (null != bwPerforenceLog) {
                bwPerforenceLog.append(debugInfo);
                bwPerforenceLog.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            endWriteFile();
        }
    }

    /**
     * Same flow for the device-info folder and logDeviceInfoList; the tag argument is not used
     * here either.
     */
    public static void writeDeviceInfoLogFile(String tag, String msg) {
        if (!isDebug || !hasPermission()) {
            return;
        }

        if (StringUtil.isNull(msg)) {
            return;
        }

        if (null == bwDeviceInfoLog && isSDCARDMounted()) {
            try {
                String fileName = "log" + "_" +
                        new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX;
                File mFile = new File(mkDir(LOG_DEVICEINFO_FILE_DIR.getAbsolutePath()).getPath() + File.separator +
                        fileName);
                bwDeviceInfoLog = new BufferedWriter(new FileWriter(mFile, true));
                Log.i(TAG, "writeUploadLogFile:" + mFile.toString());
            } catch (IOException e) {
                bwDeviceInfoLog = null;
                e.printStackTrace();
                return;
            }
            Log.e(TAG, "null == bwUploadLog:" + (null == bwDeviceInfoLog));
        }

        String debugInfo = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logDeviceInfoList.addLast(debugInfo);
        if (logDeviceInfoList.size() > MAX_NUM_OF_LOG) {
            logDeviceInfoList.removeFirst();
        }
        try {
            if (null != bwDeviceInfoLog) {
                bwDeviceInfoLog.append(debugInfo);
                bwDeviceInfoLog.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            endWriteFile();
        }
    }

    public static void destroy() {
        Log.i(TAG, "destroy~");
        endWriteFile();
    }

    /**
     * v, d, i and e all forward to writeLogFile without any level distinction. Their isDebug check
     * repeats the one inside writeLogFile.
     */
    public static void v(final String TAG, final String logText) {
        if (isDebug) {
            writeLogFile(TAG, logText);
        }
    }

    public static void d(final String TAG, final String logText) {
        if (isDebug) {
            writeLogFile(TAG, logText);
        }
    }

    public static void i(final String TAG, final String logText) {
        if (isDebug) {
            writeLogFile(TAG, logText);
        }
    }

    public static void e(final String TAG, final String logText) {
        if (isDebug) {
            writeLogFile(TAG, logText);
        }
    }

    /**
     * Creates path and its parents if missing and returns it. Returns null when external storage
     * is not mounted or when building the File throws.
     */
    public static File mkDir(String path) {
        if (isSDCARDMounted()) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * True only for the fully mounted state; read-only or removed media count as not mounted.
     */
    public static boolean isSDCARDMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Formats the current local time, so 20:30:15 becomes <yyyyMMdd>-203015. The write methods
     * above use their own hourly yyyyMMdd_HH pattern instead.
     */
    public static String getNowForFileName() {
        Calendar nowCal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        return formatter.format(nowCal.getTime());
    }

    /**
     * Resolves filePath against the external storage root and creates the folder tree if absent. A
     * mkdirs failure is ignored and the File is returned anyway.
     */
    public static File getLogFolder(String filePath) {
        File logFolder = new File(Environment.getExternalStorageDirectory(), filePath);
        if (!logFolder.exists()) { // 如果文件夹不存在就创建一个
            logFolder.mkdirs();
        }
        return logFolder;
    }

    public static LinkedList<String> getLogList() {
        return logList;
    }

    public static LinkedList<String> getLogStatisticsList() {
        return logStatisticsList;
    }

    public static LinkedList<String> getLogPerformanceList() {
        return logPerformenceList;
    }

    /**
     * Below API 23, storage permission is granted at install time, so this returns true. Otherwise
     * it relies on EventManager.getInstance().getContext() returning a Context to check
     * WRITE_EXTERNAL_STORAGE.
     */
    private static boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean hasPermission = EventManager.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            return true;
        }
        Log.i(TAG, "hasPermission is false");
        return false;
    }

    /**
     * Opens a system content picker on the statistics folder. The folder becomes a content URI
     * through the FileProvider registered as <package>.fileprovider, and read access is granted to
     * the receiver. NEW_TASK allows starting from a non-Activity context. Any failure, including
     * unmounted storage making mkDir return null, is printed and ignored.
     */
    public static void openLogDir(Context context) {
        try {
            String filePath = new String(mkDir(LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath());
            Log.i(TAG, "path:" + filePath);
            File log = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", log), "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
