/*
 * Plain mutable model for one row of the search list. Which fields matter depends on type, and
 * every field starts at its Java default of 0, null or false.
 */
package com.prirarix.whistle.module.search.model;

/**
 * One row of the search screen. type picks the row: 0 divider, 1 title, 2 app, 3 notice, 4 search
 * history (text then holds the history as a JSON string array).
 */
public class SearchItem {
    public int type;
    /**
     * For notices: 0 received, 1 sent, 2 app message.
     */
    public int noticeType;
    /**
     * App id or notice (message) id.
     */
    public String id;
    public String text;
    public String icon;
    /**
     * The keyword marked in the text.
     */
    public String highlight;
    public String noticeContent;
    /**
     * The app (of an app item or of an app message) as JSON.
     */
    public String appJson;
    public long time;
    public boolean showDivider;

    public SearchItem() {
    }

    /**
     * Sets only text, so type stays 0 unless the caller changes it.
     */
    public SearchItem(String text) {
        this.text = text;
    }
}
