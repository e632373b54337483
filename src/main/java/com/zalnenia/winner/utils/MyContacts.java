/*
 * Plain holder for one contact entry: name, phone, index letter and an added flag.
 */
package com.zalnenia.winner.utils;

public class MyContacts {
    public String name;
    public String phone;
    public String letter;

    public boolean isAdded;

    public MyContacts() {
    }

    public MyContacts(String name) {
        this.name = name;
    }
}
