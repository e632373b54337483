/*
 * Holds one collapsible group: a parent value, its child list and whether it is currently
 * expanded.
 */
package com.zalnenia.winner.views.recyclerview;

import java.util.List;

public class ExpandGroupItemEntity<G, S> {
    private G mParent;
    private List<S> mChildList;
    /**
     * Defaults to false, so a new group starts collapsed.
     */
    private boolean mExpand;

    public G getParent() {
        return mParent;
    }

    public void setParent(G mParent) {
        this.mParent = mParent;
    }

    public List<S> getChildList() {
        return mChildList;
    }

    public void setChildList(List<S> mChildList) {
        this.mChildList = mChildList;
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }
}
