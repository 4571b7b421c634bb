package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * Holds a list of named tabs; hasTabs is true only when that list is non-null and has at least one
 * entry.
 */
public class CardTabsBean {

    private List<TabBean> data;

    public List<TabBean> getData() {
        return data;
    }
    public boolean hasTabs() {
        return data != null && data.size()>0;
    }
    public static class TabBean {

        private String name;

        public String getName() {
            return name;
        }

    }
}
