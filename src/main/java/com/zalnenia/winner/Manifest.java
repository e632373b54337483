/*
 * Holds the custom JPush message permission name as a compile-time string constant.
 */
package com.zalnenia.winner;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalnenia.winner.permission.JPUSH_MESSAGE";
    }
}
