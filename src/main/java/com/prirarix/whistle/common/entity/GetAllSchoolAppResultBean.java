/*
 * Holds a page of apps as the server returns it, with the counts needed for paging and for new-app
 * badges.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of apps: list_data (and, for the favourites, main_data, the apps shown on the home page),
 * total for paging, count of apps and the numbers of new ones.
 */
public class GetAllSchoolAppResultBean implements Serializable {
    /**
     * Total across all pages; count and the two new-app counts are separate figures.
     */
    private int total;
    private int count;
    private int new_count;
    private int new_app_count;
    private List<AppBean> list_data;
    /**
     * May be null in replies that carry no home page apps.
     */
    private List<AppBean> main_data;

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public int getNew_count() {
        return new_count;
    }

    public int getNew_app_count() {
        return new_app_count;
    }

    public List<AppBean> getList_data() {
        return list_data;
    }

    public List<AppBean> getMain_data() {
        return main_data;
    }
}
