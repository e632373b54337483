package com.za.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.za.deviceinfo.EventManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Screenshots for EventManager.pageBackup: take, save as JPEG, name by MD5 and upload to the file
 * server at Constant.SERVER_HEAD + "/file?id=<md5>".
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /** MD5 of the last screenshot saved by pageBackup. */
    public static String file_name_md5 = "";

    /** The last bitmap saved and its file, so sendPic uploads exactly the bytes that were hashed. */
    private static Bitmap savedBitmap;
    private static File savedFile;

    /**
     * Draws the activity's window into a bitmap. Returns null while the window has no size yet.
     */
    public static Bitmap screenView(Activity activity) {
        if (null == activity || null == activity.getWindow())
            return null;
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            ZALog.e(TAG, "screenView: window not laid out");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG into the app's cache folder "za_pic" (the system temp folder when
     * the SDK has no context). Returns null for a null bitmap or a failed write.
     */
    public static synchronized File savePic(Bitmap bitmap) {
        if (null == bitmap)
            return null;
        Context context = EventManager.getInstance().getContext();
        File dir = new File(null != context ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "za_pic");
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, "screen_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out))
                throw new IOException("compress failed");
        } catch (IOException e) {
            ZALog.e(TAG, "savePic: " + e);
            file.delete();
            return null;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        savedBitmap = bitmap;
        savedFile = file;
        return file;
    }

    /**
     * Lower-case hex MD5 of the file's bytes; "" for a null or unreadable file.
     */
    public static String getFileMd5(File file) {
        if (null == file || !file.isFile())
            return "";
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            ZALog.e(TAG, "getFileMd5: " + e);
            return "";
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * POSTs the saved JPEG of this bitmap (saving it first if it is not the last one saved) to
     * SERVER_HEAD/file?id=<md5 of the file>. Returns the server's reply, or null on failure.
     */
    public static String sendPic(Bitmap bitmap) {
        File file;
        synchronized (ImageUtil.class) {
            file = (bitmap == savedBitmap && null != savedFile && savedFile.isFile()) ? savedFile : savePic(bitmap);
        }
        if (null == file)
            return null;
        try {
            byte[] body = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int n;
                while (off < body.length && (n = in.read(body, off, body.length - off)) != -1) {
                    off += n;
                }
            } finally {
                in.close();
            }
            String url = Constant.getUrl(Constant.PATH_FILE) + "?id=" + getFileMd5(file);
            return HttpDevUtil.post(url, "image/jpeg", body);
        } catch (IOException e) {
            ZALog.e(TAG, "sendPic: " + e);
            return null;
        }
    }
}
