/*
 * Holds the parsed notice list as is; it may be null, since no empty default is applied.
 */
package com.zalnenia.winner.bean.home;

import com.zalnenia.winner.amodule.main.bean.Notice;

import java.util.List;

/**
 * The home notice response: {"notices":[...]}.
 */
public class NoticeWrapper {

    private List<Notice> notices;

    public List<Notice> getNotices() {
        return notices;
    }
}
