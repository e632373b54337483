/*
 * Draws a round button as a filled disc, with a translucent stroked ring behind it and the image
 * view's own image on top. onSizeChanged fixes the centre and the outer radius, showPressedRing
 * sets how far the ring reaches, and setPressed drives that reach to 0 or 1. onDraw combines the
 * geometry and the reach on each frame. Colour and ring width come from XML attributes when
 * present, otherwise from the defaults.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnenia.winner.R;

/**
 * Round button with a translucent ring around it. While pressed the ring is shown; its reach can
 * also be driven from outside, e.g. by the recording volume, through showPressedRing(0..1).
 */
public class CircleButton extends AppCompatImageView {

    private static final int DEFAULT_COLOR = Color.parseColor("#C8102E");

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pressedRingWidth;
    private float ringProgress;
    private float centerX;
    private float centerY;
    private float outerRadius;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        int color = DEFAULT_COLOR;
        // The default ring width is 6dp converted to pixels; the cb_pressed_ring_width attribute
        // overrides it.
        pressedRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            pressedRingWidth = a.getDimension(R.styleable.CircleButton_cb_pressed_ring_width, pressedRingWidth);
            a.recycle();
        }
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(pressedRingWidth);
        ringPaint.setColor(color);
        // The alpha is set after setColor, because setColor also replaces the alpha with the
        // colour's own; 90 of 255 keeps the ring translucent.
        ringPaint.setAlpha(90);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The radius is fitted to the smaller side, so a 120x80 px view gets an outerRadius of 40
        // and the circle stays round.
        outerRadius = Math.min(w, h) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first layout the radius is still 0, so only the image is drawn.
        if (outerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The disc shrinks by one and a half ring widths to leave room for the ring. With
        // outerRadius 40 and width 6 this gives a buttonRadius of 31.
        float buttonRadius = outerRadius - pressedRingWidth * 1.5f;
        if (ringProgress > 0) {
            // At 0 the ring hides behind the button; at 1 it reaches the view's edge.
            float ringRadius = buttonRadius - pressedRingWidth / 2f + ringProgress * pressedRingWidth * 1.5f;
            canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        }
        // The disc is drawn after the ring so that it covers the ring's inner part. It is clamped
        // at 0 for views too small for the ring.
        canvas.drawCircle(centerX, centerY, Math.max(buttonRadius, 0f), circlePaint);
        // The image is drawn last, so it sits above the disc.
        super.onDraw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        showPressedRing(pressed ? 1f : 0f);
    }

    /**
     * Shows the ring at the given reach, clamped to 0..1. Safe to call off the UI thread.
     */
    public void showPressedRing(float scale) {
        // Values outside 0..1 are clamped, so 1.7 acts as 1. postInvalidate queues the redraw
        // instead of drawing at once.
        ringProgress = Math.max(0f, Math.min(1f, scale));
        postInvalidate();
    }
}
