/*
 * Gson target for a bundled JSON asset listing versions and their new functions; the lists are
 * null when keys are missing.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * The version history of the asset version_intro.json: per version, its new functions.
 */
public class VersionBean {
    private List<SchoolBean> school;

    public List<SchoolBean> getSchool() {
        return school;
    }

    public static class SchoolBean {
        private String version;
        /**
         * One text entry per new function, in the order of the JSON.
         */
        private List<String> func;

        public String getVersion() {
            return version;
        }

        public List<String> getFunc() {
            return func;
        }
    }
}
