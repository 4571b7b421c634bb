/*
 * Turns a flat list of AppBean entries into display lists by inserting synthetic AppBean rows told
 * apart only by item type. Normal apps (type 0) are grouped by category string in a fixed order.
 * Each non-empty group gets a header row, and spacer rows (type 3) separate the groups and end the
 * list. withSelfItem puts a type-4 row before the grouped list. withCategoryHeaders builds the
 * same grouping with type-6 headers instead of type-1.
 */
package com.prirarix.whistle.module.appcenter.drag;

import android.content.Context;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppListBuilder {

    /**
     * Returns a new list holding only the type-0 beans, in input order, and leaves the input
     * untouched; this strips headers, spacers and the self row so that a built list can be
     * rebuilt.
     */
    public static List<AppBean> filterNormalApps(List<AppBean> beans) {
        List<AppBean> retList = new ArrayList<>();
        for (AppBean bean : beans) {
            if (bean.getItemType() == 0) {
                retList.add(bean);
            }
        }

        return retList;
    }

    /**
     * Emits groups in the fixed order study, life, social, fun, office, whatever the input order.
     * Each non-empty group is a type-1 header with a localized title, then its items in input
     * order, then a spacer of 1, except office, which gets no spacer of its own. A spacer of 8
     * always ends the list, so an empty input yields just that row. Example: two life apps and one
     * office app give [life header, life1, life2, spacer 1, office header, office1, spacer 8].
     */
    @SuppressWarnings("Duplicates")
    private static List<AppBean> buildCategorized(List<AppBean> beanList, Context context) {
        List<AppBean> result = new ArrayList<>();

        List<AppBean> studyList = new ArrayList<>();
        List<AppBean> lifeList = new ArrayList<>();
        List<AppBean> socialList = new ArrayList<>();
        List<AppBean> funList = new ArrayList<>();
        List<AppBean> officeList = new ArrayList<>();

        for (AppBean item : beanList) {
            // Beans whose category matches none of the five strings are dropped; a null category
            // throws NullPointerException, as switching on a null String does.
            switch (item.getCategory()) {
                case "study":
                    studyList.add(item);
                    break;
                case "life":
                    lifeList.add(item);
                    break;
                case "social":
                    socialList.add(item);
                    break;
                case "fun":
                    funList.add(item);
                    break;
                case "office":
                    officeList.add(item);
                    break;
            }
        }

        if (!CollectionUtils.isEmpty(studyList)) {
            result.add(createCategoryHeader(context.getResources().getString(R.string.app_category_study)));
            result.addAll(studyList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(lifeList)) {
            result.add(createCategoryHeader(context.getResources().getString(R.string.app_category_life)));
            result.addAll(lifeList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(socialList)) {
            result.add(createCategoryHeader(context.getResources().getString(R.string.app_category_social)));
            result.addAll(socialList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(funList)) {
            result.add(createCategoryHeader(context.getResources().getString(R.string.app_category_fun)));
            result.addAll(funList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(officeList)) {
            result.add(createCategoryHeader(context.getResources().getString(R.string.app_category_office)));
            result.addAll(officeList);
        }

        // 末尾的占位项
        result.add(createSpacerItem(8));

        return result;
    }

    /**
     * Same grouping, order and spacers as buildCategorized, but the headers are type 6 and no self
     * row is added.
     */
    @SuppressWarnings("Duplicates")
    public static List<AppBean> withCategoryHeaders(List<AppBean> beanList, Context context) {
        List<AppBean> result = new ArrayList<>();

        List<AppBean> studyList = new ArrayList<>();
        List<AppBean> lifeList = new ArrayList<>();
        List<AppBean> socialList = new ArrayList<>();
        List<AppBean> funList = new ArrayList<>();
        List<AppBean> officeList = new ArrayList<>();

        for (AppBean item : beanList) {
            switch (item.getCategory()) {
                case "study":
                    studyList.add(item);
                    break;
                case "life":
                    lifeList.add(item);
                    break;
                case "social":
                    socialList.add(item);
                    break;
                case "fun":
                    funList.add(item);
                    break;
                case "office":
                    officeList.add(item);
                    break;
            }
        }

        if (!CollectionUtils.isEmpty(studyList)) {
            result.add(createSubHeader(context.getResources().getString(R.string.app_category_study)));
            result.addAll(studyList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(lifeList)) {
            result.add(createSubHeader(context.getResources().getString(R.string.app_category_life)));
            result.addAll(lifeList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(socialList)) {
            result.add(createSubHeader(context.getResources().getString(R.string.app_category_social)));
            result.addAll(socialList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(funList)) {
            result.add(createSubHeader(context.getResources().getString(R.string.app_category_fun)));
            result.addAll(funList);
            result.add(createSpacerItem(1));
        }
        if (!CollectionUtils.isEmpty(officeList)) {
            result.add(createSubHeader(context.getResources().getString(R.string.app_category_office)));
            result.addAll(officeList);
        }

        // 末尾的占位项
        result.add(createSpacerItem(8));

        return result;
    }

    /**
     * Puts a type-4 row first, with its name and description taken from string resources, followed
     * by the categorized beans. With no beans the result is the self row plus the spacer of 8,
     * size 2, which is the case MyAppManageAdapter.reloadData trims.
     */
    public static List<AppBean> withSelfItem(List<AppBean> beans, Context context) {
        List<AppBean> retList = new ArrayList<>();
        AppBean selfItem = new AppBean();
        selfItem.setItemType(4);
        selfItem.setApp_name(context.getResources().getString(R.string.app_self));
        selfItem.setDescribe(context.getResources().getString(R.string.long_press_the_icon_to_delete));
        retList.add(selfItem);

        retList.addAll(buildCategorized(beans, context));
        return retList;
    }

    /**
     * A spacer carries its size as a decimal string in app_name, so createSpacerItem(8) gives the
     * name "8"; reloadData recognizes the trailing spacer by type 3 together with that string.
     */
    public static AppBean createSpacerItem(int spaceOccupy) {
        AppBean spaceItem = new AppBean();
        spaceItem.setItemType(3);
        spaceItem.setApp_name(String.valueOf(spaceOccupy));
        return spaceItem;
    }

    /**
     * Type-1 header row whose app_name holds the category title.
     */
    private static AppBean createCategoryHeader(String categoryName) {
        AppBean categoryHeader = new AppBean();
        categoryHeader.setApp_name(categoryName);
        categoryHeader.setItemType(1);
        return categoryHeader;
    }

    /**
     * Type-6 header row, used only by withCategoryHeaders, with the title stored in app_name.
     */
    private static AppBean createSubHeader(String categoryName) {
        AppBean subHeader = new AppBean();
        subHeader.setApp_name(categoryName);
        subHeader.setItemType(6);
        return subHeader;
    }
}
