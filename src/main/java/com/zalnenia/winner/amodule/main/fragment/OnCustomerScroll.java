/*
 * One-method interface: implementers answer isTop with a boolean.
 */
package com.zalnenia.winner.amodule.main.fragment;

public interface OnCustomerScroll {
    boolean isTop();
}
