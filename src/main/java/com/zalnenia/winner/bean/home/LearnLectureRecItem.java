/*
 * One grid entry holds the whole lecturer list, so a single delegate lays out every lecturer
 * inside one row rather than one cell each. Type 24 and span 4 are defaults that can be overridden
 * before the item is shown.
 */
package com.zalnenia.winner.bean.home;

import com.zalnenia.winner.amodule.main.bean.MineLayoutEntry;

import java.util.List;

/**
 * Recommended-lecturer row: one item carrying the whole list of lecturers (type 24 by default).
 */
public class LearnLectureRecItem implements IMultiItem {

    private List<MineLayoutEntry> layoutEntries;
    private int itemType = 24;
    private int spanSize = 4;

    /**
     * Null until setLayoutEntries is called; the list is kept by reference, not copied.
     */
    public List<MineLayoutEntry> getLayoutEntries() {
        return layoutEntries;
    }

    public void setLayoutEntries(List<MineLayoutEntry> layoutEntries) {
        this.layoutEntries = layoutEntries;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }
}
