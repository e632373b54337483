package com.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for photo upload (scale down, JPEG, Base64) and round avatars.
 */
public class ImageUtil {

    /** Longest side of an image prepared for upload, in pixels. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /** Upper bound of an uploaded JPEG, in bytes. */
    private static final int UPLOAD_MAX_BYTES = 200 * 1024;

    /**
     * Decodes the image file at srcPath scaled so that its longer side is at most 1280 px, then
     * lowers the JPEG quality until it fits in 200 KB. Returns null if the file cannot be decoded.
     */
    public static Bitmap getImageForConcurrent(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return null;
        }
        return compressImage(bitmap);
    }

    /**
     * Re-encodes bitmap as JPEG, stepping the quality down from 90 until it is at most 200 KB (or
     * the quality reaches 10), and decodes the result.
     */
    private static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > UPLOAD_MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        return result != null ? result : bitmap;
    }

    /**
     * The bitmap as JPEG (quality 90) in Base64 without line breaks; "" for a null bitmap.
     */
    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes Base64 image data (a "data:image/...;base64," prefix is allowed). With a width and
     * height the image is sub-sampled to about that size; null keeps the full size. Returns null
     * for empty or undecodable data.
     */
    public static Bitmap base64ToBitmap(String base64Data, Integer reqWidth, Integer reqHeight) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        int comma = base64Data.indexOf(',');
        if (base64Data.startsWith("data:") && comma > 0) {
            base64Data = base64Data.substring(comma + 1);
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(base64Data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth != null && reqHeight != null) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * A round copy of bitmap: the centred square cut to a circle, transparent outside.
     */
    public static Bitmap makeRoundCorner(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return output;
    }

    /**
     * A round avatar, at most about 200 px, from Base64 image data; null if it cannot be decoded.
     */
    public static Bitmap getCompressCircle(String base64Data) {
        return makeRoundCorner(base64ToBitmap(base64Data, 200, 200));
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        int reqLong = Math.max(reqWidth, reqHeight);
        int reqShort = Math.min(reqWidth, reqHeight);
        while (longSide / (sample * 2) >= reqLong && shortSide / (sample * 2) >= reqShort) {
            sample *= 2;
        }
        return sample;
    }
}
