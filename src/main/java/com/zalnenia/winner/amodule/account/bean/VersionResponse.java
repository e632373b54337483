package com.zalnenia.winner.amodule.account.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The version check reply: every published version with its download url. usable "1" means the
 * version may still log in; manageCom lists the organisations (comma separated) the e-contract
 * applies to.
 */
public class VersionResponse {

    private List<VersionsBean> versions;

    /** Never null: an absent list reads as empty. */
    public List<VersionsBean> getVersions() {
        if (versions == null) {
            versions = new ArrayList<>();
        }
        return versions;
    }

    public static class VersionsBean {

        private int code;
        private String name;
        private String url;
        private String description;
        private String usable;
        private String manageCom;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getUsable() {
            return usable;
        }

        public String getManageCom() {
            return manageCom;
        }
    }
}
