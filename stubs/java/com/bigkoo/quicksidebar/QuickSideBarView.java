// Stand-in for the bigkoo QuickSideBar library (com.bigkoo.quicksidebar), which no registry serves: the A-Z index bar.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws its letters top to bottom in equal slots and maps a touch to the slot under the finger.
 * Starts with A-Z and #; setLetters replaces them. No XML attributes are read.
 */
public class QuickSideBarView extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#E51937");

    private final List<String> mLetters = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnQuickSideBarTouchListener mListener;
    private int mChoose = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(List<String> letters) {
        mLetters.clear();
        if (letters != null) {
            mLetters.addAll(letters);
        }
        mChoose = -1;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    private float slotHeight() {
        int content = getHeight() - getPaddingTop() - getPaddingBottom();
        // The padded height is split evenly among the letters, so slot size changes with the view
        // height and the letter count. The bigkoo view takes a fixed item height from its XML
        // attributes.
        return mLetters.isEmpty() ? 0 : (float) content / mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = slotHeight();
        if (slot <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(Math.min(slot * 0.8f, 13 * density));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_NORMAL);
            mPaint.setFakeBoldText(i == mChoose);
            float centre = getPaddingTop() + slot * i + slot / 2;
            canvas.drawText(mLetters.get(i), x, centre - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slot = slotHeight();
        if (slot <= 0) {
            return false;
        }
        int index = (int) ((event.getY() - getPaddingTop()) / slot);
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                choose(index, slot);
                return true;
            case MotionEvent.ACTION_MOVE:
                choose(index, slot);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void choose(int index, float slot) {
        if (index == mChoose) {
            return;
        }
        mChoose = index;
        invalidate();
        if (mListener != null) {
            float y = getTop() + getPaddingTop() + slot * index + slot / 2;
            mListener.onLetterChanged(mLetters.get(index), index, y);
        }
    }
}
