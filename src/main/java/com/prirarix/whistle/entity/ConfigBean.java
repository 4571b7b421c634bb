/*
 * Holds app-wide configuration as plain fields. These are the upload, crash-upload, download,
 * feedback and web server URLs, plus the main server URL in plain and HTTPS forms. It also keeps a
 * hot city string and the game school and city lists as strings, each with its own timestamp. Each
 * field has a plain getter and setter with no validation, so callers read back exactly what was
 * stored, including null.
 */
package com.prirarix.whistle.entity;

import java.io.Serializable;
import java.util.Date;

public class ConfigBean implements Serializable {

    /**
     * A fixed version id lets Java serialization accept stored instances after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    private String url_upload;
    private String hot_city;
    private String url_crash_upload;
    private String url_download;
    private String url_feedback;
    private String url_web_server;
    private String url_main_server;
    /**
     * Stored separately from url_main_server; neither value is derived from the other.
     */
    private String url_main_server_https;
    private String game_school_list;
    private String game_city_list;
    /**
     * Kept as a raw long, unlike the two list timestamps below, which are Dates; its unit is not
     * fixed here.
     */
    private long timestamp;
    /**
     * Each list string has its own Date, set apart from the list, so updating a list does not
     * refresh its timestamp.
     */
    private Date game_school_list_timestamp;
    private Date game_city_list_timestamp;

    public String getHot_city() {
        return hot_city;
    }

    public void setHot_city(String hot_city) {
        this.hot_city = hot_city;
    }
    public String getGame_school_list() {
        return game_school_list;
    }
    public void setGame_school_list(String game_school_list) {
        this.game_school_list = game_school_list;
    }
    public String getGame_city_list() {
        return game_city_list;
    }
    public void setGame_city_list(String game_city_list) {
        this.game_city_list = game_city_list;
    }
    /**
     * Returns the stored Date itself, not a copy, so changing it changes this bean; the same holds
     * for the setters and the city timestamp.
     */
    public Date getGame_school_list_timestamp() {
        return game_school_list_timestamp;
    }
    public void setGame_school_list_timestamp(Date game_school_list_timestamp) {
        this.game_school_list_timestamp = game_school_list_timestamp;
    }

    public Date getGame_city_list_timestamp() {
        return game_city_list_timestamp;
    }
    public void setGame_city_list_timestamp(Date game_city_list_timestamp) {
        this.game_city_list_timestamp = game_city_list_timestamp;
    }
    public String getUrl_crash_upload() {
        return url_crash_upload;
    }
    public void setUrl_crash_upload(String url_crash_upload) {
        this.url_crash_upload = url_crash_upload;
    }
    public String getUrl_upload() {
        return url_upload;
    }
    public void setUrl_upload(String url_upload) {
        this.url_upload = url_upload;
    }
    public String getUrl_download() {
        return url_download;
    }
    public void setUrl_download(String url_download) {
        this.url_download = url_download;
    }
    public String getUrl_feedback() {
        return url_feedback;
    }
    public void setUrl_feedback(String url_feedback) {
        this.url_feedback = url_feedback;
    }
    public String getUrl_web_server() {
        return url_web_server;
    }
    public void setUrl_web_server(String url_web_server) {
        this.url_web_server = url_web_server;
    }
    public String getUrl_main_server() {
        return url_main_server;
    }
    public void setUrl_main_server(String url_main_server) {
        this.url_main_server = url_main_server;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl_main_server_https() {
        return url_main_server_https;
    }

    public void setUrl_main_server_https(String url_main_server_https) {
        this.url_main_server_https = url_main_server_https;
    }
}
