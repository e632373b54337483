package com.zalnenia.winner.bean.home;

/**
 * Sign-in row (type 4) over the whole 4-column home grid; it carries no data.
 */
public class HomeSignItem implements IMultiItem {

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public int getSpanSize() {
        return 4;
    }
}
