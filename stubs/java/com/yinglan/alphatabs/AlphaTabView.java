// Stand-in for the AlphaTabs library (com.yinglan.alphatabs), which no registry serves: one tab (icon, text, red dot).
package com.yinglan.alphatabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab: an icon above a label, plus a red dot shown by showPoint and hidden by removeShow.
 * XML attributes read: android:src (the icon; a selector with state_selected gives separate
 * normal and selected icons, a plain drawable is faded when not selected), android:text (the
 * label, kept in mText) and android:textColor (a colour or a state_selected colour list).
 */
public class AlphaTabView extends LinearLayout {

    /** Framework attributes read from XML, in ascending id order as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.src, android.R.attr.text};

    /** The label. MainActivity reads this field by reflection for its tracking. */
    private String mText;
    private final ImageView mIcon;
    private final TextView mLabel;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowPoint;

    public AlphaTabView(Context context) {
        this(context, null);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setWillNotDraw(false);
        mDotPaint.setColor(Color.RED);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        ColorStateList textColor = a.getColorStateList(0);
        Drawable icon = a.getDrawable(1);
        CharSequence text = a.getText(2);
        a.recycle();

        mText = text == null ? "" : text.toString();
        mIcon = new ImageView(context);
        mIcon.setImageDrawable(icon);
        int iconSize = dp(24);
        addView(mIcon, new LayoutParams(iconSize, iconSize));
        mLabel = new TextView(context);
        mLabel.setText(mText);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mLabel.setTextColor(textColor != null ? textColor : new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#E51937"), Color.parseColor("#888888")}));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(2);
        addView(mLabel, lp);
        updateIconAlpha();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateIconAlpha();
    }

    /** Shows the red dot at the icon's top-right corner. */
    public void showPoint() {
        mShowPoint = true;
        invalidate();
    }

    /** Hides the red dot. */
    public void removeShow() {
        mShowPoint = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowPoint) {
            float radius = dp(4);
            canvas.drawCircle(mIcon.getRight() + radius / 2, mIcon.getTop() + radius, radius, mDotPaint);
        }
    }

    private void updateIconAlpha() {
        // A selector icon shows its own selected state; a plain one is faded when not selected.
        if (mIcon == null) {
            return;
        }
        Drawable d = mIcon.getDrawable();
        mIcon.setImageAlpha(d == null || d.isStateful() || isSelected() ? 255 : 128);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
