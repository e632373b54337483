/*
 * Customer that can act as an expandable list row: childList supplies the nested rows, isExpand
 * tracks the open state, and cType decides whether the row is a parent.
 */
package com.zalnenia.winner.amodule.main.bean;

import com.zalnenia.winner.views.recyclerview.ExpandableListItem;

import java.util.List;

public class CustomerV2 extends Customer implements ExpandableListItem {
    private List<CustomerV2> childList;
    private int cType;
    private boolean isExpand;

    public int getcType() {
        return cType;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    public List<CustomerV2> getChildList() {
        return childList;
    }

    public void setChildList(List<CustomerV2> childList) {
        this.childList = childList;
    }

    @Override
    public List<?> getChildItemList() {
        return childList;
    }

    @Override
    public boolean isExpanded() {
        return isExpand;
    }

    @Override
    public boolean isParent() {
        // Any nonzero cType makes a parent; 0, the default, makes a child row.
        return cType != 0;
    }

    @Override
    public void setExpanded(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
