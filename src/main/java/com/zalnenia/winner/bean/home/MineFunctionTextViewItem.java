package com.zalnenia.winner.bean.home;

/**
 * A title row of the mine grid; the data is the title text.
 */
public class MineFunctionTextViewItem extends HomeProductItem {

    public MineFunctionTextViewItem(Object data, int itemType, int spanSize) {
        super(data, itemType, spanSize);
    }
}
