// Stand-in for the bigkoo QuickSideBar library (com.bigkoo.quicksidebar), which no registry serves: touch callbacks.
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
    /**
     * The finger moved onto another letter. position is its index in the bar's letters; y is
     * the letter's centre in the coordinates of the bar's parent.
     */
    void onLetterChanged(String letter, int position, float y);

    /** true when a touch on the bar starts, false when it ends. */
    void onLetterTouching(boolean touching);
}
