/*
 * Holds one card's meta, global config, tabs and raw JSON data rows, plus calendar view state:
 * current tab, current and selected dates and a month-view flag. Data rows stay as Gson
 * JsonObjects until getData turns them into a requested class.
 */
package com.prirarix.whistle.common.entity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirarix.baselib.widget.calendarview.Calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片信息实体类
 */

public class CardInfoBean {
    /**
     * These four fields are view state with setters; meta, global, tabs and data only have
     * getters.
     */
    private boolean isMonthViewMode;//月视图模式的标志
    private int currentTab;
    private Calendar currentDate;
    private Calendar selectDate;//选中日期
    private InfoBean meta;
    private ConfigBean global;
    private CardTabsBean tabs;
    private List<JsonObject> data;

    public CardInfoBean() {
    }

    public InfoBean getMeta() {
        return meta;
    }

    public ConfigBean getGlobal() {
        return global;
    }

    public CardTabsBean getTabs() {
        return tabs;
    }

    /**
     * Parses each row into cls with a new Gson, keeping order. A null or empty data list gives an
     * empty list, but any row that fails makes the whole call return null; with three rows and a
     * bad second row, callers get null, not one item.
     */
    public <T> List<T> getData(Class<T> cls) {
        List<T> targetList = new ArrayList<>();
        if (data == null || data.size() == 0) {
            return targetList;
        }
        Gson gson = new Gson();
        for (JsonObject jsonObject : data) {
            T target;
            try {
                target = gson.fromJson(jsonObject, cls);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            targetList.add(target);
        }
        return targetList;
    }


    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Calendar currentDate) {
        this.currentDate = currentDate;
    }

    public Calendar getSelectDate() {
        return selectDate;
    }

    public void setSelectDate(Calendar selectDate) {
        this.selectDate = selectDate;
    }

    public boolean isMonthViewMode() {
        return isMonthViewMode;
    }

    public void setMonthViewMode(boolean monthViewMode) {
        isMonthViewMode = monthViewMode;
    }

    /**
     * InfoBean and ConfigBean are inner classes, so each instance belongs to an enclosing
     * CardInfoBean; ActionBean and ThemeBean are static.
     */
    public class InfoBean {
        private int template;

        public int getTemplate() {
            return template;
        }
    }

    public class ConfigBean {
        private int tips;
        private ActionBean action;
        private ThemeBean theme;

        public int getTips() {
            return tips;
        }

        public ActionBean getAction() {
            return action;
        }

        public ThemeBean getTheme() {
            return theme;
        }
    }

    public static class ActionBean {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class ThemeBean {
        private List<String> noDataText;

        public List<String> getNoDataText() {
            return noDataText;
        }
    }
}
