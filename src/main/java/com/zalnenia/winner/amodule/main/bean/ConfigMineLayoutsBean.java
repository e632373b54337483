/*
 * Serializable holder for a list of MineDataBean entries, each a flat set of string attributes
 * plus its own MineLayoutEntry list. The outer and inner classes only store and return what is
 * set; no getter copies, checks or defaults a value, so unset fields read as null.
 */
package com.zalnenia.winner.amodule.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for the list kept under mine.
 */
public class ConfigMineLayoutsBean implements Serializable {


    /**
     * Package-visible with no initializer, so getMine returns null until setMine runs, and callers
     * share the list passed in rather than a copy.
     */
    List<MineDataBean> mine;

    public List<MineDataBean> getMine() {
        return mine;
    }

    public void setMine(List<MineDataBean> mine) {
        this.mine = mine;
    }

    /**
     * Non-static inner class: each instance is created through an enclosing ConfigMineLayoutsBean
     * and keeps a reference to it, so serializing an entry also serializes that outer object and
     * its whole mine list.
     */
    public class MineDataBean implements Serializable {

        private String image_url;
        private String name;
        private String code_label;
        private String code_type;
        private String parent_code;
        private String function_url;
        private String type;
        private String type_name;
        private String more_link;
        /**
         * Nested list per entry, stored and returned as the same reference.
         */
        private List<MineLayoutEntry> layouts;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMore_link() {
            return more_link;
        }

        public void setMore_link(String more_link) {
            this.more_link = more_link;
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

        public String getCode_type() {
            return code_type;
        }

        public void setCode_type(String code_type) {
            this.code_type = code_type;
        }

        public String getCode_label() {
            return code_label;
        }

        public void setCode_label(String code_label) {
            this.code_label = code_label;
        }

        public String getParent_code() {
            return parent_code;
        }

        public void setParent_code(String parent_code) {
            this.parent_code = parent_code;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<MineLayoutEntry> getLayouts() {
            return layouts;
        }

        public void setLayouts(List<MineLayoutEntry> layouts) {
            this.layouts = layouts;
        }
    }
}
