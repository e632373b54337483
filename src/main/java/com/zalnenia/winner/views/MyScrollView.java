/*
 * Scroll view that passes its vertical scroll offsets to one optional listener on every scroll
 * change.
 */
package com.zalnenia.winner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position, e.g. to fade a title bar in.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int y, int oldY);
    }

    /**
     * There is at most one listener; setting another one replaces it, and null stops the reports.
     */
    private OnScrollChangedListener mListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new and old top offsets are forwarded; horizontal offsets are dropped.
        if (mListener != null)
            mListener.onScrollChanged(t, oldt);
    }
}
