/*
 * Holds the collected and recommended app results and a count of new apps, with getters that never
 * return null.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

public class GetAllFavoriteResultBean implements Serializable {

    private GetAllSchoolAppResultBean collection;

    private GetAllSchoolAppResultBean recommend;

    private int new_app_count;

    /**
     * 收藏的apps
     */
    public GetAllSchoolAppResultBean getCollection() {
        // Creates and stores an empty result on first access, so even after setCollection(null)
        // the next call returns a fresh empty bean; getRecommend works the same way.
        if (collection != null) {
            return collection;
        }
        return collection = new GetAllSchoolAppResultBean();
    }

    public void setCollection(GetAllSchoolAppResultBean collection) {
        this.collection = collection;
    }

    /**
     * 推荐应用
     */
    public GetAllSchoolAppResultBean getRecommend() {
        if (this.recommend != null) {
            return recommend;
        }
        return recommend = new GetAllSchoolAppResultBean();
    }

    public void setRecommend(GetAllSchoolAppResultBean recommend) {
        this.recommend = recommend;
    }

    /**
     * 新应用数量
     */
    public int getNew_app_count() {
        return this.new_app_count;
    }
}
