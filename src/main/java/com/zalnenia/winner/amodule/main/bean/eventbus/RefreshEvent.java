package com.zalnenia.winner.amodule.main.bean.eventbus;

/**
 * Asks a talent list to reload: 1 the talent list, 2 the visit records.
 */
public class RefreshEvent {

    private final int refresh;

    public RefreshEvent(int refresh) {
        this.refresh = refresh;
    }

    public int getRefresh() {
        return refresh;
    }
}
