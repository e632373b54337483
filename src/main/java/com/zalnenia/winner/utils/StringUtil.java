package com.zalnenia.winner.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for input and customer data.
 */
public class StringUtil {

    private static final Pattern DATE = Pattern.compile("^\\s*(\\d{4})[-/.年]?(\\d{1,2})[-/.月]?(\\d{1,2})");

    /** True for null, "" and text of only whitespace. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Full-width characters to half-width: the ideographic space becomes a space and the
     * full-width forms U+FF01..U+FF5E become ASCII, e.g. "ＡＢ１２３" gives "AB123". null stays null.
     */
    public static String full2half(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * Age in whole years today for a birthday such as "1990-05-20", "1990/5/20" or "19900520"
     * (anything after the date, e.g. a time, is ignored). Unreadable or future dates give 0.
     */
    public static int getAge(String birthday) {
        if (birthday == null) {
            return 0;
        }
        Matcher m = DATE.matcher(birthday);
        if (!m.find()) {
            return 0;
        }
        int year = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return Math.max(age, 0);
    }
}
