package com.zalnenia.winner.bean.home;

/**
 * A blank filler cell of the mine grid.
 */
public class MineFunctionGridWhiteViewItem extends HomeProductItem {

    public MineFunctionGridWhiteViewItem(Object data, int itemType, int spanSize) {
        super(data, itemType, spanSize);
    }
}
