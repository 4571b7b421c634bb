/*
 * Holds one app-center entry as the server sent it, with getters that turn its integer flags into
 * booleans and fill in defaults where the server sent nothing. The collected and subscribed flags
 * count only at exactly 1, while the new flag counts at any positive value. getAppCenterInfo hands
 * out one shared entry for the app center itself, created on the first call and renamed from
 * resources on every call. Transient fields carry list-screen state and the native install status,
 * and Java serialization leaves them out.
 */
package com.prirarix.whistle.common.entity;

import android.content.Context;
import android.view.View;

import com.prirarix.whistle.R;
import com.prirarix.whistle.common.manager.NativeAppManager;

import java.io.Serializable;

/**
 * An app of the school's app center as the server lists it. type is "lightapp", "native",
 * "websso", "proxy" or, for the entry of the app center itself, "app_center". Times are in
 * seconds.
 */
public class AppBean extends BaseAppBean implements Serializable {

    /**
     * Shared by every AppBean; as a non-final static, any assignment changes the icon for all
     * entries that read it.
     */
    public static int iconRes = R.drawable.app_center_normal;

    /**
     * Created on first use by getAppCenterInfo; every caller gets this same object, so a change
     * made through one reference is seen by all.
     */
    private static AppBean appCenter;

    private String app_id;
    private String app_name;
    private String icon;
    private String describe;
    private String url;
    private String card_url;
    private String type;
    private String category;
    private String popularity;
    private Score score;
    private CustomInfo custom_info;
    private int sort;
    private long cs_mtime;
    private long addTime;
    private int isNewApp;
    private int iscollection;
    private boolean isRecommend;
    private boolean isCanelRecomend;
    private int issubscription; // 0 not subscribed, 1 subscribed, 2 cannot be subscribed
    private boolean isAddCard;
    private transient boolean expand;
    /**
     * New objects start at View.VISIBLE; a copy made by Java deserialization skips this
     * initializer and gets 0, which is the same value as View.VISIBLE.
     */
    private transient int visibility = View.VISIBLE;

    public transient NativeAppManager.NativeAppStatus nativeStatus;

    /**
     * The entry that opens the app center from the home page app grid.
     */
    public static AppBean getAppCenterInfo(Context context) {
        if (appCenter == null) {
            appCenter = new AppBean();
            appCenter.app_id = "app_center";
            appCenter.type = "app_center";
        }
        // Set on every call, not just the first, so the name follows the resources of whichever
        // context was passed last.
        appCenter.app_name = context.getString(R.string.title_app_center);
        return appCenter;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public String getCard_url() {
        return card_url;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    /**
     * Popularity as shown beside the app, "0" when the server sent none.
     */
    public String getAppPopularity() {
        return popularity == null ? "0" : popularity;
    }

    public Score getScore() {
        // Never returns null: a missing score is replaced by an empty Score, whose average is 0,
        // and that object is kept for later calls.
        if (score == null) {
            score = new Score();
        }
        return score;
    }

    public CustomInfo getCustom_info() {
        return custom_info;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getCs_mtime() {
        return cs_mtime;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getIsNewApp() {
        return isNewApp;
    }

    public boolean isNewApp() {
        // Any positive value counts as new, unlike the collected and subscribed flags, which need
        // exactly 1.
        return isNewApp > 0;
    }

    public void setNewApp(int isNewApp) {
        this.isNewApp = isNewApp;
    }

    public boolean isCollection() {
        return iscollection == 1;
    }

    public void setIscollection(boolean collection) {
        // Writes only 1 or 0, the values isCollection tests for.
        this.iscollection = collection ? 1 : 0;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public boolean getIsCanelRecomend() {
        return isCanelRecomend;
    }

    public void setIsCanelRecomend(boolean isCanelRecomend) {
        this.isCanelRecomend = isCanelRecomend;
    }

    public int getIssubscription() {
        return issubscription;
    }

    public void setIssubscription(boolean subscribed) {
        // Writes only 0 or 1, so an app the server marked 2 loses that mark once this is called.
        this.issubscription = subscribed ? 1 : 0;
    }

    public boolean isSubscribe() {
        // A stored 2 reads as not subscribed here; getIssubscription returns the raw value, which
        // tells 0 and 2 apart.
        return issubscription == 1;
    }

    public boolean isAddCard() {
        return isAddCard;
    }

    public void setIsAddCard(boolean isAddCard) {
        this.isAddCard = isAddCard;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * The app's rating; average is the mean score out of 5.
     */
    public static class Score implements Serializable {
        private float average;

        public float getAverage() {
            return average;
        }
    }

    /**
     * Install data of a native app.
     */
    public static class CustomInfo implements Serializable {
        private String package_name;

        public String getPackage_name() {
            return package_name;
        }
    }
}
