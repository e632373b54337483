package com.zalnenia.winner.bean.home;

/**
 * A function cell of the mine grid; the data is its MineLayoutEntry.
 */
public class MineFunctionGridViewItem implements IMultiItem {

    private Object data;
    private int itemType;
    private int spanSize;

    public MineFunctionGridViewItem(Object data, int itemType, int spanSize) {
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
