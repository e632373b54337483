package com.zalnenia.winner.amodule.main.bean;

/**
 * One notice; only its title is shown.
 */
public class Notice {

    private String title;

    public String getTitle() {
        return title;
    }
}
