package com.zalnenia.winner.bean.home;

/**
 * Visibility of one bottom tab: the scene number of the tab and "1" when it is shown.
 */
public class TabLayoutItem {

    private String scene;
    private String is_show;

    public TabLayoutItem(String scene, String is_show) {
        this.scene = scene;
        this.is_show = is_show;
    }

    public String getScene() {
        return scene;
    }

    public String getIs_show() {
        return is_show;
    }
}
