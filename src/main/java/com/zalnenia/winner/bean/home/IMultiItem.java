package com.zalnenia.winner.bean.home;

/**
 * An entry of a multi-type grid: the type picks the item delegate, the span the number of grid
 * columns the entry takes.
 */
public interface IMultiItem {

    int getItemType();

    int getSpanSize();
}
