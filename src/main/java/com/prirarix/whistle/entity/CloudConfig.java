/*
 * Holds a set of cloud settings: server and service URLs, a domain, a name and pinyin, an app key
 * and secret, a memo, a QR URL and an update time. Each field is a String or boolean with a plain
 * getter; all but memo also have a setter, and none checks its input. Being Serializable lets
 * instances go through Java object serialization.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;

public class CloudConfig implements Serializable {
    private String api_server;
    private String name;
    private String domain;
    private String pinyin;
    private boolean default11;
    private String url_crash_upload;
    private String url_download;
    private String url_main_server;
    private String url_upload;
    /**
     * The app key and secret fields keep an and_ prefix that their accessors drop, so a mapper
     * working by field name sees and_umeng_app_key while callers use getUmeng_app_key.
     */
    private String and_umeng_app_key;
    private String and_umeng_app_secret;
    private String memo;
    /**
     * Kept as an uninterpreted String; nothing here parses or compares it.
     */
    private String config_update_time;
    private String QRUrl;


    public String getConfig_update_time() {
        return config_update_time;
    }

    public void setConfig_update_time(String config_update_time) {
        this.config_update_time = config_update_time;
    }

    public String getUmeng_app_key() {
        return and_umeng_app_key;
    }

    public void setUmeng_app_key(String and_umeng_app_key) {
        this.and_umeng_app_key = and_umeng_app_key;
    }

    public String getUmeng_app_secret() {
        return and_umeng_app_secret;
    }

    public void setUmeng_app_secret(String and_umeng_app_secret) {
        this.and_umeng_app_secret = and_umeng_app_secret;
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

    /**
     * memo has no setter, so it is filled only through deserialization or stays null.
     */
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

    public void setQRUrl(String QRUrl) {
        this.QRUrl = QRUrl;
    }
}
