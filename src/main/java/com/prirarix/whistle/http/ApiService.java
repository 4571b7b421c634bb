/*
 * Singleton, created once when the class loads, that forwards custom group changes to HttpManager.
 */
package com.prirarix.whistle.http;

import com.prirarix.whistle.common.http.ResponseCallback;

/**
 * Custom notice group requests of the member picker.
 */
public final class ApiService {

    private static final ApiService instance = new ApiService();

    private ApiService() {
    }

    public static ApiService getInstance() {
        return instance;
    }

    /**
     * type 1 removes the members in memberJson from the group, 2 adds them.
     */
    public void updateCustomGroup(String groupId, String groupName, String memberJson, int type,
                                  ResponseCallback callback) {
        // Uses HttpManager's application-wide instance; the callback gets the reply as HttpManager
        // delivers it.
        HttpManager.getInstance().updateNoticeGroup(groupId, groupName, memberJson, type, callback);
    }
}
