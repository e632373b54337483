/*
 * Holds an error code and a nested Type of five strings, with no accessors.
 */
package com.zalnenia.winner.amodule.main.bean;

public class FilterResponseWapper {
    private String errorCode;

    class Type {
        String code;
        String code_label;
        String code_type;
        String id;
        String parent_code;
    }

}
