package com.zalnenia.winner.bean.home;

import java.util.List;

/**
 * Data of the layout sections (banner, ad, app grid): a list of layout entries. The list is the
 * parsed one, so callers may append to it.
 */
public class LayoutsBean {

    private List<Layout> layouts;

    public List<Layout> getLayouts() {
        return layouts;
    }

    /**
     * One layout entry; the field names match the JSON keys.
     */
    public static class Layout {

        private String name;
        private String title_icon;
        private String title_name;
        private String more_name;
        private String more_link;
        private String image_url;
        private String function_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle_icon() {
            return title_icon;
        }

        public String getTitle_name() {
            return title_name;
        }

        public String getMore_name() {
            return more_name;
        }

        public String getMore_link() {
            return more_link;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getFunction_url() {
            return function_url;
        }

        public void setFunction_url(String function_url) {
            this.function_url = function_url;
        }
    }
}
