/*
 * Holds app configuration: service and upload URLs, branding images, a disclaimer, app_cfg and
 * feature flags. Gson fills fields by name, with url_websocket renamed by annotation. Integer
 * flags are read as booleans in helper methods, most of them true only for the value 1. getApp_cfg
 * never returns null, and showGift combines the scores flag with the module array of app_cfg.
 */
package com.prirarix.whistle.common.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudConfig implements Serializable{
    private String config_update_time;
    private DisclaimerBean disclaimer;
      /**
       * The accessors drop the and_ prefix: getUmeng_app_key and setUmeng_app_key read and write
       * and_umeng_app_key, which is still the name Gson matches.
       */
      private String and_umeng_app_key;
      private String and_umeng_app_secret;
      private String name;
      private String domain;
      private String pinyin;
      private boolean default11;
      private String url_crash_upload;
      private String url_download;
      private String url_main_server;
      private String url_upload;
      private String uploadurl_hx;
      private String uploadvideourl;
      private int uploadurl_overtime;
      /**
       * Filled from the JSON key url_websocket instead of the field name.
       */
      @SerializedName("url_websocket")
      private String urlWebSocket;
      private String memo;
      private String memo_ex;
      private String api_server;
      private String QRUrl;
      private String icon_url;   // 学校的icon
      private String campuscard_bgd_img;
      private int is_scores; // 1显示积分商城，0不显示
      private CustomTitleBarBean ex_field; // 这部分描述用户定制
      private SchoolCardBg campuscard_bgd_img_new;
      /**
       * isCustomized treats any non-zero value as customized, unlike the flags that need exactly
       * 1.
       */
      private int customized = 0;
      private String app_url;
      private int set_flag;
      private AppConfigBean app_cfg;
      /**
       * schedule_status and language_status have no getter or setter; they are read only through
       * isScheduleOpen and isLanguageOpen.
       */
      private int schedule_status; // 日程是否开启（1开启0关闭）
      private int chat_status; // 聊天接口是否可用（1开启0关闭）
      private int language_status; // 语音转文字是否可用（1开启0关闭）
      public DisclaimerBean getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(DisclaimerBean disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getMemo_ex() {
        return memo_ex;
    }

    public void setMemo_ex(String memo_ex) {
        this.memo_ex = memo_ex;
    }

    public String getConfig_update_time() {
        return config_update_time;
    }

    public void setConfig_update_time(String config_update_time) {
        this.config_update_time = config_update_time;
    }

    public String getUmeng_app_key() {
        return and_umeng_app_key;
    }

    public void setUmeng_app_key(String umeng_app_key) {
        this.and_umeng_app_key = umeng_app_key;
    }

    public String getUmeng_app_secret() {
        return and_umeng_app_secret;
    }

    public void setUmeng_app_secret(String umeng_app_secret) {
        this.and_umeng_app_secret = umeng_app_secret;
    }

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

    public boolean isDefault11() {
        return default11;
    }

    public void setDefault11(boolean default11) {
        this.default11 = default11;
    }

    public String getUrl_crash_upload() {
        return url_crash_upload;
    }

    public void setUrl_crash_upload(String url_crash_upload) {
        this.url_crash_upload = url_crash_upload;
    }

    public String getUrl_download() {
        return url_download;
    }

    public void setUrl_download(String url_download) {
        this.url_download = url_download;
    }

    public String getUrl_main_server() {
        return url_main_server;
    }

    public void setUrl_main_server(String url_main_server) {
        this.url_main_server = url_main_server;
    }

    public String getUrl_upload() {
        return url_upload;
    }

    public void setUrl_upload(String url_upload) {
        this.url_upload = url_upload;
    }

    public String getUploadurl_hx() {
        return uploadurl_hx;
    }

    public String getUploadvideourl() {
        return uploadvideourl;
    }

    public void setUploadurl_hx(String uploadurl_hx) {
        this.uploadurl_hx = uploadurl_hx;
    }

    public int getUploadurl_overtime() {
        return uploadurl_overtime;
    }

    public void setUploadurl_overtime(int uploadurl_overtime) {
        this.uploadurl_overtime = uploadurl_overtime;
    }

    public String getUrlWebSocket() {
        return urlWebSocket;
    }

    public void setUrlWebSocket(String urlWebSocket) {
        this.urlWebSocket = urlWebSocket;
    }
    
    public String getMemo() {
		return memo;
	}

    public String getApi_server() {
        return api_server;
    }

    public void setApi_server(String api_server) {
        this.api_server = api_server;
    }

    public String getQRUrl() {
        return QRUrl;
    }

    public void setQRUrl(String qrUrl) {
        this.QRUrl = qrUrl;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getCampuscard_bgd_img() {
        return campuscard_bgd_img;
    }

    public SchoolCardBg getCampuscard_bgd_img_new() {
        return campuscard_bgd_img_new;
    }

    public void setCampuscard_bgd_img_new(SchoolCardBg campuscard_bgd_img_new) {
        this.campuscard_bgd_img_new = campuscard_bgd_img_new;
    }

    public void setCampuscard_bgd_img(String campuscard_bgd_img) {
        this.campuscard_bgd_img = campuscard_bgd_img;
    }

    public int getIs_scores() {
        return is_scores;
    }

    /**
     * Exactly 1 means open; 0, 2 or any other value means closed.
     */
    public boolean isScoresOpen() { return 1 == is_scores; }

    public CustomTitleBarBean getEx_field() {
        return ex_field;
    }

    public void setEx_field(CustomTitleBarBean ex_field) {
        this.ex_field = ex_field;
    }

    public int getCustomized() {
        return customized;
    }

    public void setCustomized(int customized) {
        this.customized = customized;
    }

    public boolean isCustomized() {
        return customized != 0;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    /**
     * When the field is null, each call builds a new empty AppConfigBean that is not stored, so
     * changes made to it are lost and the field stays null.
     */
    public AppConfigBean getApp_cfg() {
        return null == app_cfg ? new AppConfigBean() : app_cfg;
    }

    public void setApp_cfg(AppConfigBean app_cfg) {
        this.app_cfg = app_cfg;
    }

    public int getSet_flag() {
        return set_flag;
    }

    public boolean isScheduleOpen(){
          return 1 == this.schedule_status;
      }

    public int getChat_status() {
        return chat_status;
    }

    public void setChat_status(int chat_status) {
        this.chat_status = chat_status;
    }

    /**
     * Unlike schedule and language, chat_status also has a plain getter and setter.
     */
    public boolean isChatOpen() { return 1 == chat_status; }

    public boolean isLanguageOpen(){
        return 1 == this.language_status;
    }

    /**
     * Checks the raw field rather than getApp_cfg, so a missing app_cfg gives false. With
     * is_scores 1 and a module array containing "score" the result is true; with is_scores 0 it is
     * false whatever the modules.
     */
    public boolean showGift(){
        if(isScoresOpen()){
            if (null != app_cfg && app_cfg.getModule_array().contains("score")){
                return true;
            }
        }
     return false;
    }

    /**
     * isShow and isRead are true only when their int flag is 1.
     */
    public static class DisclaimerBean implements Serializable {
        public String title;
        public String content;
        public int is_show;
        public int is_read;

        /**
         * Beans are equal when title and content match. A null field matches only a null field on the
         * other bean. equals is overridden without hashCode, so hash collections may treat equal
         * beans as different.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o instanceof DisclaimerBean){
                DisclaimerBean bean = (DisclaimerBean) o;
                if (TextUtils.equals(bean.content, this.content) && TextUtils.equals(bean.title, this.title)){
                    return true;
                }else return super.equals(o);
            }else {
                return false;
            }
        }

        public boolean isShow() {
            return is_show == 1;
        }

        public boolean isRead() {
            return is_read == 1;
        }
    }

    /**
     * Inner class, so an instance belongs to a CloudConfig; it holds separate background images
     * for students, teachers and others.
     */
    public class SchoolCardBg implements Serializable {

        private String student_bkg_img;
        private String teacher_bkg_img;
        private String other_bkg_img;

        public String getOther_bkg_img() {
            return other_bkg_img;
        }

        public String getStudent_bkg_img() {
            return student_bkg_img;
        }

        public String getTeacher_bkg_img() {
            return teacher_bkg_img;
        }
    }
}
