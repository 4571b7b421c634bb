/*
 * Process-wide singleton holding the application context. Most methods only forward their
 * arguments to WhistleHttpApi, adding fixed or selection-based values, and several are second
 * names for another method. getAppList alone builds its own HttpTask and runs it through
 * HttpExecutor.
 */
package com.prirarix.whistle.http;

import android.content.Context;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.http.DataObject;
import com.prirarix.whistle.common.http.HttpExecutor;
import com.prirarix.whistle.common.http.HttpRequest;
import com.prirarix.whistle.common.http.HttpTask;
import com.prirarix.whistle.common.http.ResponseCallback;
import com.prirarix.whistle.common.http.WhistleHttpApi;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.manager.SelectionManager;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The older screens' entry to the server. Each request is the one WhistleHttpApi sends for the
 * same endpoint; the callback gets the HttpTask with its DataObject reply.
 */
public class HttpManager {

    private static HttpManager instance;

    /**
     * Always the application context, so the singleton holds no activity.
     */
    public final Context context;

    private HttpManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls make one instance; later calls ignore their context.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uses the application object as context, for callers without one.
     */
    public static HttpManager getInstance() {
        return getInstance(WhistleApplication.getInstance());
    }

    private WhistleHttpApi api() {
        return WhistleHttpApi.getInstance(context);
    }

    /**
     * Registers the push client id of the user (an empty id unregisters it, as on logout).
     */
    public final void updateDeviceToken(String studentNumber, String deviceToken, ResponseCallback callback) {
        // The third argument is always empty here.
        api().setClientId(studentNumber, deviceToken, "", callback);
    }

    /**
     * Loads a user's info; the current user's info is saved as well.
     */
    public final void getUserInfo(String userId, ResponseCallback callback) {
        api().getUserInfo(userId, callback);
    }

    /**
     * Same request as getUserInfo.
     */
    public final void requestUserInfo(String userId, ResponseCallback callback) {
        getUserInfo(userId, callback);
    }

    public final void getMessageInfo(String aid, String msgId, ResponseCallback callback) {
        api().getMsgInfo(aid, msgId, callback);
    }

    /**
     * A page of 45 apps of the given list type ("opening": the apps open to the user).
     */
    public final void getAppList(int offset, String listType, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // The page size is fixed at 45, and the offset is sent as given.
        params.put("limit", "45");
        params.put("list_type", listType);
        // Task id 400001 tells the callback which request finished. The anonymous TypeToken keeps
        // the generic reply type, so the reply parses into DataObject<GetAllSchoolAppResultBean>.
        // It is sent as GET.
        HttpExecutor.execute(new HttpTask(400001, "m=app&a=opening", params, callback,
                new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
                }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * Publishes a notice written in the notice editor to the receivers and filters picked in the
     * selection. The request is the one of WhistleHttpApi.sendAuthMsg, which has no task id, so
     * taskId is not sent.
     */
    public final void publishNotice(String aid, String pushTitle, String msgContent, String title, String sendTime,
                                    String sendFlag, String receiverIds, String taskId, ResponseCallback callback) {
        // Receiver JSON and address are read from the SelectionManager singleton at call time, so
        // the selection must be filled before publishing; the other extra arguments are fixed at
        // 0, 0 and empty.
        api().sendAuthMsg(aid, pushTitle, msgContent, title, sendTime, sendFlag, receiverIds,
                SelectionManager.getInstance().getReceiverJson(), "0", "0", "", SelectionManager.getAddress(), callback);
    }

    /**
     * Sends a collected notice on to other receivers.
     */
    public final void relayNotice(String aid, String pushTitle, String msgContent, String title, String sendTime,
                                  String sendFlag, String receiverIds, String receiverJson, ResponseCallback callback) {
        // Unlike publishNotice, nothing is read from the selection: the caller's receiverJson is
        // sent and the address is empty.
        api().sendAuthMsg(aid, pushTitle, msgContent, title, sendTime, sendFlag, receiverIds, receiverJson,
                "0", "0", "", "", callback);
    }

    /**
     * Same request as relayNotice.
     */
    public final void relayMessage(String aid, String pushTitle, String msgContent, String title, String sendTime,
                                   String sendFlag, String receiverIds, String receiverJson, ResponseCallback callback) {
        relayNotice(aid, pushTitle, msgContent, title, sendTime, sendFlag, receiverIds, receiverJson, callback);
    }

    /**
     * The user's custom notice groups.
     */
    public final void getGroupList(ResponseCallback callback) {
        api().getCustomGroupList(callback);
    }

    /**
     * All members of a custom notice group.
     */
    public final void getMembers(String userId, String groupId, ResponseCallback callback) {
        // Integer.MAX_VALUE as the limit asks for every member in one reply.
        api().getAuthCustomGroupInfoLimit(groupId, Integer.MAX_VALUE, callback);
    }

    /**
     * Same request as getMembers.
     */
    public final void getGroupMembers(String userId, String groupId, ResponseCallback callback) {
        getMembers(userId, groupId, callback);
    }

    /**
     * Changes a custom notice group: type 1 removes the members in memberJson, 2 adds them.
     */
    public final void updateNoticeGroup(String groupId, String groupName, String memberJson, int type,
                                        ResponseCallback callback) {
        // Forwards all arguments unchanged; ApiService.updateCustomGroup also ends here.
        api().optCustomAuthorityGroupInfo(groupId, groupName, memberJson, type, callback);
    }

    /**
     * This publishNotice overload publishes nothing: it forwards to updateNoticeGroup, so which
     * method runs depends on the argument types.
     */
    public final void publishNotice(String groupId, String groupName, String memberJson, int type,
                                    ResponseCallback callback) {
        updateNoticeGroup(groupId, groupName, memberJson, type, callback);
    }
}
