/*
 * Draws starCount copies of one five-pointed path in a row, at fixed size and spacing. Each star
 * is first drawn in the empty colour, then the part of the mark falling on that star is painted
 * over it in the fill colour through a clip. Size, spacing, count, colours and the initial mark
 * come from XML attributes with dp defaults; setMark changes the mark later.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalnenia.winner.R;

/**
 * Read-only rating bar: a row of stars filled up to the mark, fractions included (4.5 fills four
 * and a half stars).
 */
public class Star extends View {

    private int starCount = 5;
    private float starSize;
    private float starDistance;
    /**
     * The mark counts whole stars filled, from 0 to starCount; 2.25 fills two stars and a quarter
     * of the third.
     */
    private float mark;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public Star(Context context) {
        this(context, null);
    }

    public Star(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Star(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        starSize = 14 * dp;
        starDistance = 3 * dp;
        int fillColor = Color.parseColor("#FFB300");
        int emptyColor = Color.parseColor("#E0E0E0");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Star);
            starCount = a.getInt(R.styleable.Star_star_count, starCount);
            starSize = a.getDimension(R.styleable.Star_star_size, starSize);
            starDistance = a.getDimension(R.styleable.Star_star_distance, starDistance);
            fillColor = a.getColor(R.styleable.Star_star_fill_color, fillColor);
            emptyColor = a.getColor(R.styleable.Star_star_empty_color, emptyColor);
            // A mark read from XML skips setMark's clamp; onDraw clamps each star's share to 0..1
            // anyway.
            mark = a.getFloat(R.styleable.Star_star_mark, 0f);
            a.recycle();
        }
        fillPaint.setColor(fillColor);
        emptyPaint.setColor(emptyColor);
        // The path depends on starSize, so it is built only after the attributes have been read.
        buildStarPath();
    }

    /**
     * Five-pointed star inside a starSize square at the origin.
     */
    private void buildStarPath() {
        starPath.reset();
        float r = starSize / 2f;
        // Inner corners sit at 40% of the outer radius, which sets how thin the points are.
        float inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            // The ten vertices are 36 degrees apart, starting straight up at -90 degrees. Even
            // indices are outer tips, odd ones inner corners.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            // Shifting by r moves the star's centre to (r, r), so the star fits the starSize
            // square at the origin.
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0)
                starPath.moveTo(x, y);
            else
                starPath.lineTo(x, y);
        }
        starPath.close();
    }

    /**
     * Sets the mark, clamped to 0..star count.
     */
    public void setMark(float mark) {
        // With five stars, 7 becomes 5 and -1 becomes 0.
        this.mark = Math.max(0f, Math.min(starCount, mark));
        invalidate();
    }

    public float getMark() {
        return mark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is the stars plus the gaps between them: five 14dp stars with 3dp gaps
        // give 70 + 12 = 82dp, plus padding.
        int width = (int) Math.ceil(starCount * starSize + Math.max(0, starCount - 1) * starDistance)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(starSize) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most size from the parent override the desired size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < starCount; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starDistance), getPaddingTop());
            canvas.drawPath(starPath, emptyPaint);
            // This star's share of the mark: with mark 3.5, star 3 gets 0.5 and star 4 gets -0.5,
            // which is clamped to 0 and left empty.
            float filled = Math.max(0f, Math.min(1f, mark - i));
            if (filled > 0) {
                // The clip keeps only the left part of the star for the filled paint. restore then
                // drops both the clip and the translation before the next star.
                canvas.clipRect(0, 0, starSize * filled, starSize);
                canvas.drawPath(starPath, fillPaint);
            }
            canvas.restore();
        }
    }
}
