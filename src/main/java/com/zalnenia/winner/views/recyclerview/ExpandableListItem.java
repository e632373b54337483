/*
 * Contract each row of ExpandableAdapter must meet: it reports whether it is a parent, keeps its
 * expanded flag, and supplies the children inserted or removed beneath it.
 */
package com.zalnenia.winner.views.recyclerview;

import java.util.List;

public interface ExpandableListItem {
    public boolean isParent();//判断是否为父元素
    public boolean isExpanded();//父元素是否已展开，子元素无需判断展开状态，可返回false
    public void setExpanded(boolean isExpanded);//父元素设置是否展开标识，子元素可不设置
    public List<?> getChildItemList();//返回子元素列表，若返回null，则无需刷新数据源
}
