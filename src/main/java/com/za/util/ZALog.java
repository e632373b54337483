/*
 * Wraps android Log calls behind a DEBUG flag. i also forwards to LogUtil.writeLogFile, which
 * checks its own separate isDebug flag. The class also manages one plain file, zalog.txt, in an
 * external za/log folder. writeLogFile lazily opens a writer on it and appends bare message lines,
 * endWriter closes that writer, getFileReader opens a reader on the file, and deleteFile removes
 * it.
 */
package com.za.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ZALog {

    private static final String TAG = "ZALog";

    private static final String SPLIT = " : ";

    /**
     * Independent of LogUtil.isDebug; i writes to LogUtil's file only when both flags are true.
     */
    public static boolean DEBUG;

    /**
     * Created at class load under external storage as za/log, before any write is requested.
     */
    private static File LOG_FILE_DIR = getLogFolder();
    private static BufferedWriter bufferedWriter;
    /**
     * Holds the reader from the last mounted getFileReader call. When storage is unmounted, that
     * call returns this stored value, which may be null.
     */
    public static BufferedReader bufferedReader;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void error(String msg) {
        if (DEBUG) {
            try {
                Log.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void error(String tag, String msg) {
        if (DEBUG) {
            try {
                Log.e(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void error(Exception e) {
        if (DEBUG) {
            e.printStackTrace();
        }
    }

    /**
     * msg is not logged; only the stack trace is printed.
     */
    public static void error(String msg, Exception e) {
        if (DEBUG) {
            e.printStackTrace();
        }
    }

    public static void info(String msg) {
        if (DEBUG) {
            try {
                Log.i(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void debug(String msg) {
        if (DEBUG) {
            try {
                Log.d(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDebugEnabled() {
        return DEBUG;
    }

    public static void v(String tag, int value) {
        if (DEBUG) {
            try {
                Log.v(tag, String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            try {
                Log.v(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only i also forwards to LogUtil.writeLogFile; the other level methods write to Logcat alone.
     */
    public static void i(String tag, String msg) {
        if (DEBUG) {
            try {
                Log.i(tag, msg);
                LogUtil.writeLogFile(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            try {
                Log.d(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            try {
                Log.e(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            try {
                Log.v(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            try {
                Log.d(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            try {
                Log.e(TAG, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static File getLogFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), "./za/log");
        if (!file.exists()) { // 如果文件夹不存在就创建一个
            file.mkdirs();
        }
        return file;
    }

    private static boolean isSDMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    private static File mkDir(String file) {
        if (isSDMounted()) {
            try {
                File f = new File(file);
                if (!f.exists()) {
                    f.mkdirs();
                }
                return f;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Not gated by DEBUG: the Logcat echo and the file write happen regardless. True means a
     * writer was available and the append was attempted; an IOException during append is printed
     * and the method still returns true.
     */
    public static boolean writeLogFile(String tag, String msg) {
        if (null == msg) {
            return false;
        }
        Log.d(tag, "writeLogFile:" + msg);
        if (null == bufferedWriter) {
            // no writer can be opened without external storage
            if (!isSDMounted()) {
                return false;
            }
            try {
                String fileName = "zalog.txt";
                File f = new File(mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + fileName);
                // FileWriter without the append flag truncates zalog.txt, so the first write after
                // class load or after endWriter discards earlier content.
                bufferedWriter = new BufferedWriter(new FileWriter(f));
                if (!f.exists()) {
                    i(TAG, "!file.exists");
                    return false;
                } else {
                    v(TAG, "file exists");
                }
            } catch (IOException e) {
                bufferedWriter = null;
                e.printStackTrace();
                return false;
            }
        }
        // Each message becomes one line, written without tag or timestamp.
        StringBuilder builder = new StringBuilder();
        builder.append(msg);
        builder.append("\n");
        try {
            bufferedWriter.append(builder);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each mounted call opens a fresh reader from the start of zalog.txt and stores it in
     * bufferedReader. Returns null if the file does not exist or cannot be opened.
     */
    public static BufferedReader getFileReader() {
        if (!isSDMounted()) {
            return bufferedReader;
        }
        try {
            String fileName = "zalog.txt";
            File f = new File(mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + fileName);
            if (!f.exists()) {
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bufferedReader;
    }

    /**
     * Flushes and closes the writer and nulls it, so the next writeLogFile reopens and truncates
     * the file.
     */
    public static void endWriter() {
        if (null != bufferedWriter) {
            try {
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bufferedWriter = null;
        }
    }

    /**
     * True only when zalog.txt existed and was deleted. Unmounted storage makes mkDir return null,
     * which lands in the catch and yields false.
     */
    public static boolean deleteFile() {
        try {
            String fileName = "zalog.txt";
            File file = new File(mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
