/*
 * Holds a list of schools, each with a name, domain, pinyin keys, user count and map offsets. A
 * caller checks nearness with isAround, which also caches the computed distance for getDistance,
 * and SchoolItemInfo items sort by pinyin. The getters for search_pinyin and school_num return ""
 * and "0" in place of null, so callers need no null checks on those two. Both the outer bean and
 * its items are Serializable.
 */
package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.utils.ActivityUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class GetSchoolListResultBean implements Serializable {

    private List<SchoolItemInfo> items;

    public List<SchoolItemInfo> getItems() {
        return items;
    }

    public void setItems(List<SchoolItemInfo> items) {
        this.items = items;
    }

    /**
     * The natural order is the raw pinyin string, so sorting a list of items orders it by pinyin.
     * Both items must have a non-null pinyin, or compareTo throws a NullPointerException.
     */
    public static class SchoolItemInfo implements Serializable, Comparable<SchoolItemInfo> {

        private String name;
        private String domain;
        private String pinyin;
        private String search_pinyin;
        private String school_num;// 学校场景下的学校用户数
        private double offset_map_x;
        private double offset_map_y;
        /**
         * Set only as a side effect of isAround. It stays 0.0 until isAround is first called, and
         * afterwards holds the distance to the last point checked.
         */
        private double distance;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getSearch_pinyin() {
            return search_pinyin == null ? "" : search_pinyin;
        }

        public void setSearch_pinyin(String search_pinyin) {
            this.search_pinyin = search_pinyin;
        }

        /**
         * Null maps to the string "0" rather than to null, so a missing count reads as zero users.
         */
        public String getSchool_num() {
            return school_num == null ? "0" : school_num;
        }

        public void setSchool_num(String school_num) {
            this.school_num = school_num;
        }

        public double getOffset_map_x() {
            return offset_map_x;
        }

        public void setOffset_map_x(double offset_map_x) {
            this.offset_map_x = offset_map_x;
        }

        public double getOffset_map_y() {
            return offset_map_y;
        }

        public void setOffset_map_y(double offset_map_y) {
            this.offset_map_y = offset_map_y;
        }
        
        /**
         * Computes the distance from (x, y) to this school's map offsets with
         * ActivityUtils.calculateDistance, stores it in distance and logs it. It returns true at
         * 5000 or below: a result of 5000.0 counts as around, and 5000.1 does not.
         */
        public boolean isAround(double x, double y) {
            distance = ActivityUtils.calculateDistance(x, y, offset_map_x, offset_map_y);
            LogUtils.debug("SelectSchoolActivity", "school name is " + getName() + " and the distance is " + distance);
            return distance <= 5000;
        }
        
        public double getDistance() {
            return distance;
        }

        @Override
        public int compareTo(SchoolItemInfo another) {
            return this.pinyin.compareTo(another.pinyin);
        }

    }

}
