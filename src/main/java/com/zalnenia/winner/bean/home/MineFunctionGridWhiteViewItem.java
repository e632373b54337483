package com.zalnenia.winner.bean.home;

/**
 * A blank filler cell (or the profile header) of the mine grid; the data is its text.
 */
public class MineFunctionGridWhiteViewItem implements IMultiItem {

    private Object data;
    private int itemType;
    private int spanSize;

    public MineFunctionGridWhiteViewItem(Object data, int itemType, int spanSize) {
        this.data = data;
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    public Object getData() {
        return data;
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
