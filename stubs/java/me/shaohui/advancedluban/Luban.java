// Stand-in for the AdvancedLuban library (me.shaohui.advancedluban), which no registry serves: image downscaling and JPEG recompression.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Compresses one image file into a new JPEG in the given directory. The picture is turned
 * upright from its EXIF orientation, shrunk to fit maxWidth x maxHeight (when set, keeping its
 * aspect), and saved at the highest JPEG quality, in steps of 10, that fits maxSize kilobytes
 * (when set). With any gear but CUSTOM_GEAR the limits default to a 1280-pixel longest side
 * and 200 KB. The work runs on the io scheduler; the file is delivered on the main thread.
 */
public class Luban {

    public static final int CUSTOM_GEAR = 4;

    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    private final File mFile;
    private final File mCacheDir;
    private int mMaxSize;
    private int mMaxWidth;
    private int mMaxHeight;
    private int mGear = CUSTOM_GEAR;

    private Luban(File file, File cacheDir) {
        mFile = file;
        mCacheDir = cacheDir;
    }

    public static Luban compress(File file, File cacheDir) {
        return new Luban(file, cacheDir);
    }

    /** Largest output size in kilobytes. */
    public Luban setMaxSize(int maxSizeKb) {
        mMaxSize = maxSizeKb;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        return this;
    }

    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    public Observable<File> asObservable() {
        return Observable.fromCallable(this::compressNow)
                .subscribeOn(Schedulers.io())
                .observeOn(MAIN);
    }

    private File compressNow() throws IOException {
        int maxWidth = mMaxWidth;
        int maxHeight = mMaxHeight;
        int maxSize = mMaxSize;
        if (mGear != CUSTOM_GEAR) {
            maxWidth = maxWidth > 0 ? maxWidth : 1280;
            maxHeight = maxHeight > 0 ? maxHeight : 1280;
            maxSize = maxSize > 0 ? maxSize : 200;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + mFile);
        }
        int degrees = readRotation(mFile);
        boolean sideways = degrees == 90 || degrees == 270;
        int srcW = sideways ? bounds.outHeight : bounds.outWidth;
        int srcH = sideways ? bounds.outWidth : bounds.outHeight;
        float scale = 1f;
        if (maxWidth > 0 && srcW > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / srcW);
        }
        if (maxHeight > 0 && srcH > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / srcH);
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (opts.inSampleSize * 2 * scale <= 1f) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), opts);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + mFile);
        }
        int targetW = Math.max(1, Math.round(srcW * scale));
        int targetH = Math.max(1, Math.round(srcH * scale));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        int decodedW = sideways ? bitmap.getHeight() : bitmap.getWidth();
        matrix.postScale((float) targetW / decodedW, (float) targetW / decodedW);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (out != bitmap) {
            bitmap.recycle();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        out.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            out.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        out.recycle();

        File dir = mCacheDir;
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            // Falls back to the app's cache directory, which java.io.tmpdir points to on Android.
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        File result = new File(dir, "luban_" + System.nanoTime() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(result)) {
            bytes.writeTo(fos);
        }
        return result;
    }

    private static int readRotation(File file) {
        try {
            return new ExifInterface(file.getAbsolutePath()).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
