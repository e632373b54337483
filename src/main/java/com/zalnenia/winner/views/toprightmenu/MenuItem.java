package com.zalnenia.winner.views.toprightmenu;

/**
 * One entry of TopRightMenu: an id for the caller, an icon resource and a label.
 */
public class MenuItem {
    private String id;
    private int icon;
    private String text;

    public MenuItem(String id, int icon, String text) {
        this.id = id;
        this.icon = icon;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
