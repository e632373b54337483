/*
 * An ImageView that can lock its height to its width using a ratio read from layout attributes;
 * with no ratio set it measures like a plain ImageView.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.libs.utils.R;

public class RatioImageView extends AppCompatImageView {
    private float mRatio = 0;

    public RatioImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The ratio is the first attribute of the library's BannerView styleable; with no
        // attributes or no value it stays 0, which turns the ratio off.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        mRatio = t.getFloat(0, 0.0f);
        t.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mRatio != 0) {
            // Height = width / ratio, forced EXACTLY: a width of 600 with ratio 1.5 gives a height
            // of 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
