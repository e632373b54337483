// Stand-in for the AlphaTabs library (com.yinglan.alphatabs), which no registry serves: the bottom tab bar.
package com.yinglan.alphatabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal LinearLayout whose AlphaTabView children are the tabs. The tab index is the child
 * position, hidden children included. Clicking a tab, or calling setTabCurrenItem, marks it
 * selected and reports it to the OnTabChangedListner, even when it already was the current tab.
 * No XML attributes of its own are read.
 */
public class AlphaTabsIndicator extends LinearLayout {

    private OnTabChangedListner mListener;

    public AlphaTabsIndicator(Context context) {
        this(context, null);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTabsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View child = getChildAt(i);
            if (child instanceof AlphaTabView) {
                child.setOnClickListener(v -> setTabCurrenItem(index));
            }
        }
    }

    public AlphaTabView getTabView(int tabNum) {
        return (AlphaTabView) getChildAt(tabNum);
    }

    /**
     * Selects the tab at tabNum and unselects the others. An index with no tab child throws
     * IndexOutOfBoundsException.
     */
    public void setTabCurrenItem(int tabNum) {
        if (!(getChildAt(tabNum) instanceof AlphaTabView)) {
            throw new IndexOutOfBoundsException("No tab at " + tabNum);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == tabNum);
        }
        if (mListener != null) {
            mListener.onTabSelected(tabNum);
        }
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        mListener = listener;
    }
}
