// Stand-in for the AlphaTabs library (com.yinglan.alphatabs), which no registry serves: tab-change callback.
package com.yinglan.alphatabs;

/**
 * Called with the index of the tab that became current, by a click on a tab or by
 * AlphaTabsIndicator.setTabCurrenItem. The spelling is the one MainActivity uses.
 */
public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
