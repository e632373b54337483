package com.zalnenia.winner.bean.home;

import com.zalnenia.winner.amodule.main.bean.Notice;

import java.util.List;

/**
 * Notice ticker row (type 2) over the whole 4-column home grid.
 */
public class HomeNoticeItem implements IMultiItem {

    private List<Notice> noticeList;

    public List<Notice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }
}
