/*
 * Holds one final string; the private constructor means instances come only from the static
 * getInstance factory.
 */
package com.zalnenia.winner.amodule.main.bean.eventbus;

public class MessageWrap {
    public final String message;

    public static MessageWrap getInstance(String str) {
        return new MessageWrap(str);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}
