/*
 * Compares contacts only by their letter strings: equal letters tie before the "@" and "#" checks
 * run, and other letters use String.compareTo, so "Z" sorts before "a".
 */
package com.zalnenia.winner.utils;

import java.util.Comparator;

/**
 * 按首字母排序，"@" 排在最前，"#" 排在最后
 */
public class PinyinComparator implements Comparator<MyContacts> {

    @Override
    public int compare(MyContacts lhs, MyContacts rhs) {
        if (lhs.letter.equals(rhs.letter)) {
            return 0;
        } else if (lhs.letter.equals("@")
                || rhs.letter.equals("#")) {
            return -1;
        } else if (lhs.letter.equals("#")
                || rhs.letter.equals("@")) {
            return 1;
        } else {
            return lhs.letter.compareTo(rhs.letter);
        }
    }

}
