/*
 * Holds the collected and recommended app lists plus a count of new apps. When no list bean is
 * set, each list getter creates and keeps an empty GetAllSchoolAppResultBean. Those getters
 * therefore never return null, and later calls return the same instance.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;

/**
 * 获取收藏及推荐应用列表 Bean
 */
public class GetAllFavoriteResultBean implements Serializable {
    private GetAllSchoolAppResultBean collection; // 收藏应用列表
    private GetAllSchoolAppResultBean recommend; // 推荐应用列表
    private int new_app_count; // 新应用新增个数

    public GetAllSchoolAppResultBean getCollection() {
        if (collection == null) {
            collection = new GetAllSchoolAppResultBean();
        }
        return collection;
    }

    /**
     * Passing null is allowed here; the next getCollection call replaces it with a new empty bean,
     * and setRecommend works the same way.
     */
    public void setCollection(GetAllSchoolAppResultBean collection) {
        this.collection = collection;
    }

    public GetAllSchoolAppResultBean getRecommend() {
        if (recommend == null) {
            recommend = new GetAllSchoolAppResultBean();
        }
        return recommend;
    }

    public void setRecommend(GetAllSchoolAppResultBean recommend) {
        this.recommend = recommend;
    }

    public int getNew_app_count() {
        return new_app_count;
    }

}
