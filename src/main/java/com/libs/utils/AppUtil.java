/*
 * Tells tablets from phones by the screen-size bits of the current configuration.
 */
package com.libs.utils;

import android.content.Context;
import android.content.res.Configuration;

public class AppUtil {

    /**
     * True on large and xlarge screens (tablets).
     */
    public static boolean isPad(Context context) {
        // The size constants are ordered, so both large and xlarge pass.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
