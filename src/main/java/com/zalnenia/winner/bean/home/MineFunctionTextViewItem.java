package com.zalnenia.winner.bean.home;

/**
 * A group title row of the mine grid; the data is the title text.
 */
public class MineFunctionTextViewItem implements IMultiItem {

    private Object data;
    private int itemType;
    private int spanSize;

    public MineFunctionTextViewItem(Object data, int itemType, int spanSize) {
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
