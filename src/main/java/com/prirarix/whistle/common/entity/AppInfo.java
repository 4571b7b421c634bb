/*
 * Holds one application entry parsed from a server JSON object and writes a few locally changed
 * fields back into it. The JSON constructor reads flat keys into public fields, turns 0/1 integers
 * into booleans, maps the type and status strings onto the two enums, and builds the nested Icon,
 * Developer, Score and CustomInfo objects when their sub-objects are present. The input object is
 * kept in allMsgJson. toJSONObject updates that same object in place, so only the three fields it
 * writes change on the way back out. Equality is decided by appCode alone.
 */
package com.prirarix.whistle.common.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prirarix.baselib.util.JsonSerializable;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements JsonSerializable {

    public static int iconRes = R.drawable.app_center_normal;

    private static final AppInfo appCenter = new AppInfo();

    public Bitmap appCenterBmp = null;

    public enum AppType {
        WEBSSO("websso"),
        PROXY("proxy"),
        NATIVE_APP("native"),
        LIGHT_APP("lightapp"),
        APP_CENTER("app_center");

        AppType(String value) {
            this.value = value;
        }

        public String value;

        /**
         * Linear, case-sensitive scan over the constants. An unknown or null value returns null,
         * so type can be null after parsing and any check on it must allow for that.
         */
        public static AppType getByValue(String value) {
            for (AppType item : AppType.values()) {
                if (item.value.equals(value)) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum AppStatus {
        DELETE("delete"),
        DEVELOP("develop"),
        TESTING("testing"),
        OPENING("opening"),
        RECOMEND("recommend");

        /**
         * The constructor always overwrites this initializer, so each constant carries its own
         * wire string.
         */
        String name = "opening"; //应用当前状态

        AppStatus(String name) {
            this.name = name;
        }

        /**
         * Unlike AppType.getByValue, an unmatched or null string falls back to OPENING instead of
         * null. For example, "archived" yields OPENING.
         */
        public static AppStatus create(String name) {
            for (AppStatus item : AppStatus.values()) {
                if (item.name.equals(name)) {
                    return item;
                }
            }
            return OPENING;
        }
    }

    /**
     * Each call builds a fresh AppInfo from the given object through the JSON constructor.
     */
    public static final JsonSerializable.Creator<AppInfo> CREATOR = new JsonSerializable.Creator<AppInfo>() {
        @Override
        public final AppInfo createFromJsonObject(JSONObject jsonObject) {
            return new AppInfo(jsonObject);
        }
    };

    public String appName; //应用名
    public String appCode; //应用唯一码
    public String appId;
    public String url;
    public AppType type;
    public String category; //应用分类
    public String platform; //根据平台区分

    public boolean recommend; //套件中心应用推荐状态
    public boolean isWhistle; //是否是内部应用兼容口哨协议

    public String describe; //应用简介
    public String icon; //应用icon图片url
    public List<String> screenShot; //应用截图
    public String recommendIcon;

    public String browser; //应用浏览器
    public int modifyTime; //应用最后的更新时间 unix时间，

    public boolean isCollection; //是否被收藏
    public String openWith;
    /**
     * Stays OPENING unless the JSON carries a status string.
     */
    public AppStatus appStatus = AppStatus.OPENING;  //应用当前状态
    public boolean isNew;//是否是新应用

    public Icon originalIconInfo; //塞选的icon
    public Developer developer; // 开发者
    public Score score; //评估
    public String popularity; //欢迎度
    public CustomInfo customInfo;
    public boolean isSupport = false;
    public boolean isSchoolOffical = false;
    public boolean isSso = false; //子应用是否支持单点登录

    public JSONObject allMsgJson = null;

    public AppInfo() {

    }

    public AppInfo(JSONObject jsonObject) {
        LogUtils.log("AppInfo", "AppInfo " + jsonObject);
        // Stores a reference to the caller's object, not a copy, so later toJSONObject writes land
        // in that same JSON.
        allMsgJson = jsonObject;
        appName = JsonUtils.getString(jsonObject, "app_name");
        appCode = JsonUtils.getString(jsonObject, "app_code");
        appId = JsonUtils.getString(jsonObject, "app_id");
        url = JsonUtils.getString(jsonObject, "url");
        type = AppType.getByValue(JsonUtils.getString(jsonObject, "type"));
        category = JsonUtils.getString(jsonObject, "category");
        platform = JsonUtils.getString(jsonObject, "platform");
        // Flags arrive as integers and only the exact value 1 counts as true. A value of 1 gives
        // true, while 0, 2 or the fallback 0 give false.
        recommend = JsonUtils.getInt(jsonObject, "recommend", 0) == 1;
        isWhistle = JsonUtils.getInt(jsonObject, "iswhistle", 0) == 1;
        describe = JsonUtils.getString(jsonObject, "describe");
        // The same icon key is read again below as an object holding an android entry.
        icon = JsonUtils.getString(jsonObject, "icon");

        // Any failure while reading the list is swallowed and replaced by an empty list, so a
        // malformed screenshot field does not abort the rest of the parse.
        try {
            screenShot = JsonUtils.getList(jsonObject, "screenshot", String.class);
        } catch (Exception e) {
            e.printStackTrace();
            screenShot = new ArrayList<>();
        }

        // Drops null and empty URLs. Removal goes through the iterator because removing from the
        // list directly mid-iteration would throw ConcurrentModificationException.
        if (null != screenShot) {
            for (Iterator<String> iterator = screenShot.iterator(); iterator.hasNext(); ) {
                if (TextUtils.isEmpty(iterator.next())) {
                    iterator.remove();
                }
            }
        }

        recommendIcon = JsonUtils.getString(jsonObject, "recommend_icon");
        isCollection = JsonUtils.getInt(jsonObject, "iscollection", 0) == 1;
        openWith = JsonUtils.getString(jsonObject, "open_with");
        // open_with is itself a JSON-encoded string. It is parsed only for WEBSSO and PROXY apps,
        // and only its browser entry is kept. A parse failure is printed and leaves browser null.
        if ((type == AppType.WEBSSO || type == AppType.PROXY) && !TextUtils.isEmpty(openWith)) {
            try {
                JSONObject openWithJsonObject = new JSONObject(openWith);
                browser = JsonUtils.getString(openWithJsonObject, "browser");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        modifyTime = JsonUtils.getInt(jsonObject, "modify_time", 0);
        String statusStr = JsonUtils.getString(jsonObject, "status");
        if (null != statusStr) {
            appStatus = AppStatus.create(statusStr);
        }
        // The android object nested in icon supplies the large, middle and small image URLs.
        // originalIconInfo stays null when it is absent.
        JSONObject iconJson = JsonUtils.getJSONObject(jsonObject, "icon");
        JSONObject iconAndroidJson = JsonUtils.getJSONObject(iconJson, "android");
        if (null != iconAndroidJson) {
            originalIconInfo = new Icon(iconAndroidJson);
        }

        JSONObject developerJson = JsonUtils.getJSONObject(jsonObject, "developer");
        if (null != developerJson) {
            developer = new Developer(developerJson);
        }
        JSONObject scoreJson = JsonUtils.getJSONObject(jsonObject, "score");
        if (null != scoreJson) {
            score = new Score(scoreJson);
        }
        popularity = JsonUtils.getString(jsonObject, "popularity");
        JSONObject customInfoJson = JsonUtils.getJSONObject(jsonObject, "custom_info");
        if (null != customInfoJson) {
            customInfo = new CustomInfo(customInfoJson);
        }
        // Accepts menu either as an embedded object or as a string containing JSON. The string is
        // parsed only when no object was found, and a malformed string is just printed. The result
        // goes to the log.
        JSONObject menuJson = JsonUtils.getJSONObject(jsonObject, "menu");
        String menu = JsonUtils.getString(jsonObject, "menu");
        if (null == menuJson && !TextUtils.isEmpty(menu)) {
            try {
                menuJson = new JSONObject(menu);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.log("AppInfo", "menuJson = " + menuJson);
        // is_new is read as a boolean, unlike the 0/1 integer flags around it. toJSONObject writes
        // it back as a Boolean to keep that shape.
        isNew = JsonUtils.getBoolean(jsonObject, "is_new", false);

        isSupport = JsonUtils.getInt(jsonObject, "issupport", 0) == 1;
        isSchoolOffical = JsonUtils.getInt(jsonObject, "is_school_official", 0) == 1;
        isSso = JsonUtils.getInt(jsonObject, "is_sso", 0) == 1;
    }

    /**
     * Puts icon, is_new and iscollection into the stored input object and returns that same
     * instance. Every other key keeps its parse-time value, so edits to other public fields are
     * not reflected. iscollection goes out as 1 or 0, matching how it was read.
     */
    @Override
    public JSONObject toJSONObject() {
        JsonUtils.put(allMsgJson, "icon", icon);
        JsonUtils.put(allMsgJson, "is_new", Boolean.valueOf(isNew));
        JsonUtils.put(allMsgJson, "iscollection", isCollection ? 1 : 0);
        return allMsgJson;
    }

    public static class Icon {
        public String large; //大图标
        public String middle; //中图标
        public String small; //小图标

        public Icon(JSONObject jsonObject) {
            large = JsonUtils.getString(jsonObject, "large");
            middle = JsonUtils.getString(jsonObject, "middle");
            small = JsonUtils.getString(jsonObject, "small");
        }
    }

    public static class Developer {
        public String jid;
        public String name;
        public String orgnization;

        public Developer(JSONObject jsonObject) {
            jid = JsonUtils.getString(jsonObject, "jid");
            name = JsonUtils.getString(jsonObject, "name");
            orgnization = JsonUtils.getString(jsonObject, "organization");
        }
    }

    public static class Score {
        public int total; //总分
        public int times; //个数
        public int average; //平均评价

        public Score(JSONObject jsonObject) {
            total = JsonUtils.getInt(jsonObject, "total", 0);
            times = JsonUtils.getInt(jsonObject, "times", 0);
            average = JsonUtils.getInt(jsonObject, "average", 0);
        }
    }

    public static class CustomInfo {
        public String identifier;
        public String packageName;
        public String version;
        public int packageSize;

        public CustomInfo(JSONObject jsonObject) {
            identifier = JsonUtils.getString(jsonObject, "identifier");
            packageName = JsonUtils.getString(jsonObject, "package_name");
            version = JsonUtils.getString(jsonObject, "version");
            packageSize = JsonUtils.getInt(jsonObject, "packagesize", 0);
        }
    }

    /**
     * Two entries are equal when their appCode strings match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj || !(obj instanceof AppInfo)) {
            return false;
        }

        return ((AppInfo) obj).appCode.equals(this.appCode);
    }
}
