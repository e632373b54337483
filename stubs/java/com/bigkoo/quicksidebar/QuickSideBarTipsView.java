// Stand-in for the bigkoo QuickSideBar library (com.bigkoo.quicksidebar), which no registry serves: the enlarged-letter bubble.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A transparent overlay holding one round bubble at its right edge; setText shows a letter in
 * the bubble and moves the bubble's top to y (kept inside the overlay). No XML attributes are
 * read.
 */
public class QuickSideBarTipsView extends FrameLayout {

    private final TextView mBubble;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);
        mBubble = new TextView(context);
        mBubble.setGravity(Gravity.CENTER);
        mBubble.setTextColor(Color.WHITE);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#99000000"));
        mBubble.setBackground(bg);
        addView(mBubble, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /** Shows text in the bubble; position is the letter's index, which the bubble does not need. */
    public void setText(String text, int position, float y) {
        mBubble.setText(text);
        float max = Math.max(0, getHeight() - mBubble.getLayoutParams().height);
        mBubble.setTranslationY(Math.max(0, Math.min(max, y)));
    }
}
