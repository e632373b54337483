package com.za.util;

public class StringUtil {

    /**
     * True for null and for the empty string. A string of blanks is not null.
     */
    public static boolean isNull(String str) {
        return null == str || str.length() == 0;
    }
}
