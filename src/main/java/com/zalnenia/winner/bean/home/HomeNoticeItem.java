/*
 * The item type is fixed at 2, so the delegate for type 2 always receives this entry. Only the
 * span can be changed.
 */
package com.zalnenia.winner.bean.home;

import com.zalnenia.winner.amodule.main.bean.Notice;

import java.util.List;

/**
 * Notice ticker row (type 2) over the whole 4-column home grid unless set otherwise.
 */
public class HomeNoticeItem implements IMultiItem {

    private List<Notice> noticeList;
    private int spanSize = 4;

    /**
     * Returns the stored list itself, which is null until setNoticeList is called.
     */
    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }
}
