/*
 * Both getters read the application's current cloud config on every call, so they change as soon
 * as a new config is set. getFileUrl returns the same download address as getFileServerUrl.
 */
package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;

/**
 * File server addresses from the school's cloud config; null until a config is loaded.
 */
public final class HttpUrls {

    private HttpUrls() {
    }

    public static String getUploadUrl() {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        return config == null ? null : config.getUrl_upload();
    }

    /**
     * Base that an uploaded file's uri is appended to.
     */
    public static String getFileServerUrl() {
        CloudConfig config = WhistleApplication.getInstance().cloudConfig;
        return config == null ? null : config.getUrl_download();
    }

    public static String getFileUrl() {
        return getFileServerUrl();
    }
}
