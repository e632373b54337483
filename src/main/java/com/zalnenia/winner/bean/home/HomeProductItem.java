package com.zalnenia.winner.bean.home;

/**
 * Generic grid entry: wraps any data object with the item type and span given at construction.
 * The delegate registered for the type casts the data back.
 */
public class HomeProductItem implements IMultiItem {

    private Object data;
    private int itemType;
    private int spanSize;
    /** Free-form marker for the delegate (e.g. "0" marks the first recruit header). */
    private String extra;

    public HomeProductItem(Object data, int itemType, int spanSize) {
        this.data = data;
        this.itemType = itemType;
        this.spanSize = spanSize;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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
