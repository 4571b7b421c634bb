/*
 * Tags a list entry with one of the ITEM_TYPE codes, so titles, apps, dividers and placeholders in
 * one list can be told apart. Entries that are never set stay ITEM_TYPE_DEFAULT (0).
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

public class BaseAppBean implements Serializable {

    public static final int ITEM_TYPE_DEFAULT = 0;//默认项
    public static final int ITEM_TYPE_TITLE = 1;//常规标题项
    public static final int ITEM_TYPE_MAIN_APP = 2;//常规应用项
    public static final int ITEM_TYPE_DIVIDER = 3;//分割线项
    public static final int ITEM_TYPE_MANAGE_TITLE = 4;//管理应用标题
    public static final int ITEM_TYPE_APP_PLACEHOLDER = 5;//应用占位符
    public static final int ITEM_TYPE_FIRST_TITLE = 6;//首次进入标题项

    private int itemType = ITEM_TYPE_DEFAULT;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
