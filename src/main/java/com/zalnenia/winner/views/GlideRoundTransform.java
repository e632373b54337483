/*
 * Glide bitmap transformation that center-crops an image to the target size and then rounds each
 * of its four corners with its own radius, given in dp and stored in pixels. transform crops the
 * image, and roundCrop then draws the result through a shader four times, each pass clipped to one
 * quadrant. equals, hashCode and updateDiskCacheKey all derive from the four radii, so Glide
 * treats instances with matching radii as the same transformation.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 圆角处理
 */

public class GlideRoundTransform extends BitmapTransformation {
    private float[] radius;  //图片四个角的弧度，依次是左上、右上、右下、左下
    private final String ID = "com.winner.ergo";
    /**
     * Byte form of ID fed into the disk cache key, followed there by the four radii.
     */
    private final byte[] ID_BYTES = ID.getBytes("UTF-8");

    /**
     * Uses 4 dp on every corner. The constructors declare UnsupportedEncodingException because the
     * ID_BYTES field initializer calls getBytes("UTF-8").
     */
    public GlideRoundTransform(Context context) throws UnsupportedEncodingException {
        this(context, 4);
    }

    /**
     * 构造图片圆角变化方法，半径单位为 dp
     * @param context
     * @param radiusTopLeft 左上角
     * @param radiusTopRight 右上角
     * @param radiusBottomRight 右下角
     * @param radiusBottomLeft 左下角
     */
    public GlideRoundTransform(Context context, int radiusTopLeft, int radiusTopRight, int radiusBottomRight, int radiusBottomLeft) throws UnsupportedEncodingException {
        // Converts dp to pixels with the system display density rather than the given Context; for
        // example, 4 dp at density 2.0 gives 8f.
        this.radius = new float[4];
        this.radius[0] = radiusTopLeft * Resources.getSystem().getDisplayMetrics().density;
        this.radius[1] = radiusTopRight * Resources.getSystem().getDisplayMetrics().density;
        this.radius[2] = radiusBottomRight * Resources.getSystem().getDisplayMetrics().density;
        this.radius[3] = radiusBottomLeft * Resources.getSystem().getDisplayMetrics().density;
    }

    public GlideRoundTransform(Context context, int radius) throws UnsupportedEncodingException {
        this(context, radius ,radius ,radius ,radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the source match the output size, so the corners are rounded at the
        // edges that are shown.
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Reuses a pooled ARGB_8888 bitmap of the same size when one is available and allocates a
        // new one otherwise; the alpha channel lets the cut corners stay transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        //结合画布和图片
        Canvas canvas = new Canvas(result);
        //此类包含用于绘制文本、几何和位图的样式和颜色信息
        Paint paint = new Paint();
        // The CLAMP shader paints source pixels at their own coordinates inside whatever shape is
        // drawn.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        //左上角
        float radius = this.radius[0];
        canvas.save();
        // Each pass draws the whole rounded rectangle but keeps only one quadrant, so each corner
        // takes its own radius. For a 101 by 61 bitmap the halves are 50 and 30 by integer
        // division, and the four quadrants still meet without a gap.
        canvas.clipRect(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        //右上角
        radius = this.radius[1];
        canvas.save();
        canvas.clipRect(canvas.getWidth() / 2, 0, canvas.getWidth(), canvas.getHeight() / 2);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        //右下角
        radius = this.radius[2];
        canvas.save();
        canvas.clipRect(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        //左下角
        radius = this.radius[3];
        canvas.save();
        canvas.clipRect(0, canvas.getHeight() / 2, canvas.getWidth() / 2, canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        return result;
    }

    //获取唯一的id
    public String getId() {
        // Built from the class name and only the top-left radius, rounded to a whole number.
        return getClass().getName() + Math.round(radius[0]);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GlideRoundTransform) {
            // Two instances match when all four pixel radii are equal, which agrees with hashCode
            // below.
            return Arrays.equals(radius, ((GlideRoundTransform) o).radius);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 57092535 + Arrays.hashCode(radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Four floats of four bytes each fill the 16-byte buffer, so a change in any radius
        // changes the bytes fed in after the ID.
        ByteBuffer radii = ByteBuffer.allocate(16);
        for (float r : radius) {
            radii.putFloat(r);
        }
        messageDigest.update(radii.array());
    }
}
