package com.zalnenia.winner.amodule.main.bean;

/**
 * A menu entry: its title, the page path it opens (relative to the backend head, may be null)
 * and the names of the login values appended to that path as parameters.
 */
public class MenuItemComponent {

    private String title;
    private String url;
    private String[] params = new String[0];

    public MenuItemComponent(String title) {
        this.title = title;
    }

    public MenuItemComponent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String[] getParams() {
        return params;
    }

    public void setParams(String[] params) {
        this.params = params;
    }
}
