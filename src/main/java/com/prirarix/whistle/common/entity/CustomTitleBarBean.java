/*
 * Holds the school's title style flag and a map from each style to its picture and words.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * The school's custom home page title (ex_field of the cloud config): school_top_flag picks the
 * style ("schoollogo", "customer", ...) and school_top_url holds the picture and words per style.
 */
public class CustomTitleBarBean implements Serializable {
    private String school_top_flag;
    /**
     * Keyed by the same style names as school_top_flag, so the current style's entry is found with
     * get(getSchool_top_flag()).
     */
    private Map<String, TitleInfoBean> school_top_url;

    public String getSchool_top_flag() {
        return school_top_flag;
    }

    public Map<String, TitleInfoBean> getSchool_top_url() {
        return school_top_url;
    }

    /**
     * The picture and the text shown for one title style.
     */
    public static class TitleInfoBean implements Serializable {
        private String img;
        private String words;

        public String getImg() {
            return img;
        }

        public String getWords() {
            return words;
        }
    }
}
