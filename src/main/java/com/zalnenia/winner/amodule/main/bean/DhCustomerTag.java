package com.zalnenia.winner.amodule.main.bean;

/**
 * One tag of a customer, shown after the name.
 */
public class DhCustomerTag {

    private String tag_name;

    public String getTag_name() {
        return tag_name;
    }
}
