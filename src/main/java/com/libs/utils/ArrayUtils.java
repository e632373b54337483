package com.libs.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    public static boolean contains(String[] array, String value) {
        return indexOf(array, value) >= 0;
    }

    /**
     * Index of the first element whose text equals value (compared as strings, so a TextView's
     * CharSequence matches), or -1.
     */
    public static int indexOf(String[] array, CharSequence value) {
        if (array == null) {
            return -1;
        }
        String s = value == null ? null : value.toString();
        for (int i = 0; i < array.length; i++) {
            if (s == null ? array[i] == null : s.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new array holding the elements of a followed by those of b; a null array counts as empty.
     */
    public static String[] addAll(String[] a, String[] b) {
        if (a == null) {
            return b == null ? new String[0] : b.clone();
        }
        if (b == null) {
            return a.clone();
        }
        String[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }
}
