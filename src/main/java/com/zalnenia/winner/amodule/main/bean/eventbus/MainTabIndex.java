package com.zalnenia.winner.amodule.main.bean.eventbus;

/**
 * Asks the main screen to switch to the bottom tab at this index.
 */
public class MainTabIndex {

    private final int index;

    public MainTabIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
