package com.za.util;

/**
 * Shared state read when building events.
 */
public class GlobalUtil {

    /** Set by EventManager.init on Android P (API 28) and later. */
    public static boolean is_p_version = false;

    /** Title of the current page, reported as "title:" by EventManager.pageBackup. */
    public static String currentLabal = "";
}
