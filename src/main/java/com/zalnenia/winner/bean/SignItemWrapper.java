/*
 * Holds the parsed reply as is; getMessage() may return null, since no empty-list default is
 * applied.
 */
package com.zalnenia.winner.bean;

import java.util.List;

/**
 * The sign list response: {"code":200,"message":[sign items]}.
 */
public class SignItemWrapper {

    private int code;
    private List<SignItem> message;

    public int getCode() {
        return code;
    }

    public List<SignItem> getMessage() {
        return message;
    }
}
