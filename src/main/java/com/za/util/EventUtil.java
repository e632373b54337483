package com.za.util;

/**
 * Process-wide switches of the SDK. All are off until the host app or EventManager turns them on.
 */
public class EventUtil {

    /** Debug mode passed to ZAStatisticsManager.init. */
    public static boolean IS_DEBUG = false;

    /** When off, EventManager.flushAppPerData sends nothing. */
    public static boolean OPEN_NET_MONITOR = false;

    /** Switch of the visual (on-device) point manager. */
    public static boolean OPEN_VISUAL = false;
}
