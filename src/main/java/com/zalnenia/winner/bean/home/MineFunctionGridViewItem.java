package com.zalnenia.winner.bean.home;

/**
 * A function cell of the mine grid; the data is its MineLayoutEntry.
 */
public class MineFunctionGridViewItem extends HomeProductItem {

    public MineFunctionGridViewItem(Object data, int itemType, int spanSize) {
        super(data, itemType, spanSize);
    }
}
