/*
 * Builds and dispatches the app's HTTP requests: most methods fill a parameter map, pick a Gson
 * type for the expected DataObject payload, and hand an HttpTask to HttpExecutor. Many methods
 * wrap the caller's callback in an inner callback. On success, that inner callback post-processes
 * or persists the result (local notice table, user and app info, custom groups, receivers) before
 * forwarding the task. The system config response is cached process-wide once it succeeds, and
 * school-specific requests chain onto it by reading the host it returns. A single lazily created
 * instance holds the application reference and small lazily filled caches.
 */
package com.prirarix.whistle.common.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.BroadcastHelper;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.AppBean;
import com.prirarix.whistle.common.entity.AppPVBean;
import com.prirarix.whistle.common.entity.AuthorityListBean;
import com.prirarix.whistle.common.entity.CardListResultBean;
import com.prirarix.whistle.common.entity.CheckQRUrlStatus;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.GetAllFavoriteResultBean;
import com.prirarix.whistle.common.entity.GetAllSchoolAppResultBean;
import com.prirarix.whistle.common.entity.GetAppCommentListResultBean;
import com.prirarix.whistle.common.entity.GetCarouselGalleryResultBean;
import com.prirarix.whistle.common.entity.GetMessageInfoResult;
import com.prirarix.whistle.common.entity.GetSchoolCloudConfigResultBean;
import com.prirarix.whistle.common.entity.GiftHomeBean;
import com.prirarix.whistle.common.entity.MsgReadState;
import com.prirarix.whistle.common.entity.NoticeBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.QRCodeInfoBean;
import com.prirarix.whistle.common.entity.ReceiverBean;
import com.prirarix.whistle.common.entity.ResendMsgInfoResultBean;
import com.prirarix.whistle.common.entity.ScoreList;
import com.prirarix.whistle.common.entity.SelectFilterBean;
import com.prirarix.whistle.common.entity.UpdateInfo;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.entity.UserLoginResult;
import com.prirarix.whistle.common.entity.WxServiceBean;
import com.prirarix.whistle.common.manager.CustomGroupManager;
import com.prirarix.whistle.common.manager.DataManager;
import com.prirarix.whistle.common.manager.ReceiverManager;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.AnalyticsUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.utils.OSUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WhistleHttpApi {

    private static final String TAG = WhistleHttpApi.class.getSimpleName();
    /**
     * 缓存获取的配置信息
     */
    private static HttpTask cachedConfigResponse = null;
    private String cachedValue = null;
    /**
     * Filled on the first successful read of the bundled config asset. While it is null or empty,
     * getConfInfoUrl reads the asset again.
     */
    private String confInfoUrlCache = null;
    /**
     * Holds the ENVIRONMENT manifest meta-data value once read; it is appended to the system
     * config URL.
     */
    private String environmentCache = null;
    /**
     * Application context cast to WhistleApplication. The managers, configs and flags that the
     * request callbacks use are read from it.
     */
    public WhistleApplication app;

    /**
     * Process-wide singleton, created on the first getInstance call of either overload and shared
     * by both.
     */
    private static WhistleHttpApi instance;

    /**
     * The application context must be a WhistleApplication, otherwise the cast throws
     * ClassCastException.
     */
    private WhistleHttpApi(Context context) {
        this.app = (WhistleApplication) context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The passed context is
     * reduced to its application context and ignored once the instance exists.
     */
    public synchronized static WhistleHttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new WhistleHttpApi(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Falls back to the WhistleApplication static instance when no context is at hand. It returns
     * the same singleton as the other overload.
     */
    public synchronized static WhistleHttpApi getInstance() {
        if (instance == null) {
            instance = new WhistleHttpApi(WhistleApplication.getInstance());
        }
        return instance;
    }

    /**
     * 获取组织树
     *
     * @param parentId 父节点，为 -1 时不传 auth_type
     * @param authType 树类型
     */
    public final void getOrgInfo(String parentId, String authType, ResponseCallback responseCallback) {
        // parentId is compared with equals, so it must not be null. For "-1" only parent_id is
        // sent: ("-1","2") sends {parent_id=-1}, while ("5","2") also sends auth_type=2.
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", parentId);
        if (!parentId.equals("-1")) {
            params.put("auth_type", authType);
        }
        // The response payload is parsed as an OrgTreeBean wrapped in DataObject.
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100001, "m=orginfo&a=getOrgInfo", params, responseCallback,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 授权用户发送消息，不带短信内容
     */
    public final void sendAuthMsg(String aid, String msgTitle, String msgContent, String title,
                                  String sendTime, String sendFlag, String recvAuthUserList, String receiverJson,
                                  String isAuthoritative, String isReceipt, String receiptOptJson, String fiterStr,
                                  ResponseCallback callback) {
        // Delegates with an empty SMS content, so the request still carries an sms_content key,
        // just with no text.
        sendAuthMsg(aid, msgTitle, msgContent, title, sendTime, sendFlag, recvAuthUserList, receiverJson,
                isAuthoritative, isReceipt, receiptOptJson, fiterStr, "", callback);
    }

    /**
     * 授权用户发送消息
     *
     * @param sendFlag         发送标记，成功后写入本地消息的 schedule_flag
     * @param recvAuthUserList 接收身份列表
     * @param sendReceiver     接收人 json，发送成功后解析为 ReceiverBean 保存
     * @param receipt_opt_json 回执的选项，json 串
     * @param is_receipt       是否需要回执
     * @param is_authoritative 是否绑定公共服务号
     * @param smsContent       短信内容
     * @param callback         回调
     */
    public final void sendAuthMsg(String aid, String msgTitle, String msgContent, String title,
                                  String send_time, String sendFlag, String recvAuthUserList, String sendReceiver,
                                  String is_authoritative, String is_receipt, String receipt_opt_json, String fiterStr,
                                  String smsContent, ResponseCallback callback) {
        // Inner callback that runs on the response. On success, every returned notice is
        // normalised, stored in the local notice table and broadcast, and then the receiver
        // selection is saved. The caller's callback is always called last, after any local writes.
        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    // Analytics event recorded once per successful send, before any notice is
                    // processed.
                    AnalyticsUtils.onEvent(app, "008", AnalyticsUtils.getCurrentTime());
                    GetMessageInfoResult getMessageInfoResult = (GetMessageInfoResult) dataObject.getData();
                    List<NoticeBean> list = getMessageInfoResult.getMsg_info();
                    for (NoticeBean tempBean : list) {
                        // Server times are multiplied by 1000 before storage, e.g. 1500 becomes
                        // 1500000. recv_time takes the device clock instead of a server value.
                        tempBean.setSend_time(tempBean.getSend_time() * 1000L);
                        tempBean.setCreate_time(tempBean.getCreate_time() * 1000L);
                        tempBean.setRecv_time(System.currentTimeMillis());
                        // The title is URL-decoded only when non-empty; content and receipt
                        // options are decoded unconditionally.
                        if (!TextUtils.isEmpty(tempBean.getTitle())) {
                            tempBean.setTitle(URLDecoder.decode(tempBean.getTitle()));
                        }
                        tempBean.setMsg_content(URLDecoder.decode(tempBean.getMsg_content()));
                        tempBean.setReceipt_opt_json(URLDecoder.decode(tempBean.getReceipt_opt_json()));
                        // sendFlag must parse as an integer. A non-numeric value throws
                        // NumberFormatException inside this callback, before the caller is
                        // notified.
                        tempBean.setIsSendFlag(Integer.parseInt(sendFlag));
                        DataManager dataManager;
                        dataManager = app.dataManager;
                        ContentValues values = new ContentValues();

                        // The row is built from the already normalised bean, so stored times are
                        // in milliseconds and the text is decoded. New sent notices start unread
                        // and not cancelled.
                        values.put("msg_content", tempBean.getMsg_content());
                        String titlemsg_content = tempBean.getTitle();
                        values.put("title", titlemsg_content);
                        values.put("create_time", tempBean.getCreate_time());
                        values.put("real_send_time", tempBean.getSend_time());
                        values.put("msg_type", tempBean.getMsg_type());
                        values.put("send_uid", tempBean.getSend_uid());
                        values.put("msg_id", tempBean.getMsg_id());
                        values.put("is_read", 0);
                        values.put("recv_time", tempBean.getRecv_time());
                        values.put("is_cancel", 0);
                        // The send flag becomes the row's schedule_flag, and is_authoritative is
                        // stored under is_official.
                        values.put("schedule_flag", tempBean.getIsSendFlag());
                        values.put("is_receipt", tempBean.getIs_receipt());
                        values.put("receipt_opt", tempBean.getReceipt_opt_json());
                        values.put("is_official", tempBean.getIs_authoritative());

                        // Each notice is inserted and then broadcast before the next one, so
                        // listeners see them in response order.
                        dataManager.noticeDb.insertNotice(values);
                        BroadcastHelper.send("com.prirarix.whistle.send_new_notice", tempBean);
                    }
                    ReceiverManager receiverManager = app.receiverManager;
                    // Runs once after all notices are stored: the receiver JSON argument is parsed
                    // into a ReceiverBean and handed to the receiver manager.
                    receiverManager.setReceiver((ReceiverBean) WhistleUtils.gson.fromJson(sendReceiver, ReceiverBean.class));
                }
                callback.onResult(task);
            }
        };
        // msgTitle and title are sent under separate keys, and sendFlag goes out as isSendFlag.
        // The type is always "notice".
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("aid", aid);
        queryParams.put("msg_content", msgContent);
        queryParams.put("title", title);
        queryParams.put("msgTitle", msgTitle);
        queryParams.put("send_time", send_time);
        queryParams.put("isSendFlag", sendFlag);
        queryParams.put("is_receipt", is_receipt);
        queryParams.put("fiter_str", fiterStr);
        queryParams.put("type", "notice");
        queryParams.put("recv_auth_user_list", recvAuthUserList);
        queryParams.put("is_authoritative", is_authoritative);
        queryParams.put("receipt_opt_json", receipt_opt_json);
        queryParams.put("sms_content", smsContent);
        // sms_url_flag comes from the application rather than from the arguments.
        queryParams.put("sms_url_flag", app.smsUrlFlag);

        // customized is added only when a school config is loaded; without one, the key is absent.
        if (app.schoolConfig != null) {
            queryParams.put("customized", String.valueOf(app.schoolConfig.getCustomized()));
        }

        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(300000, "m=authority&a=sendAuthMsgInfo", queryParams, callback2,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 获取消息详情
     */
    public final void getMsgInfo(String aid, String msgId, ResponseCallback callback) {
        // On success, converts each notice's send and create times to milliseconds and stamps the
        // receive time. Unlike sendAuthMsg, nothing is stored locally.
        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    GetMessageInfoResult getMessageInfoResult = (GetMessageInfoResult) dataObject.getData();
                    List<NoticeBean> list = getMessageInfoResult.getMsg_info();
                    for (NoticeBean tempBean : list) {
                        tempBean.setSend_time(tempBean.getSend_time() * 1000L);
                        tempBean.setCreate_time(tempBean.getCreate_time() * 1000L);
                        tempBean.setRecv_time(System.currentTimeMillis());
                    }

                }
                callback.onResult(task);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("msg_id", msgId);

        Type type = new TypeToken<DataObject<GetMessageInfoResult>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(300001, "m=orginfo&a=getMsgInfo", params, callback2,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * The aid is sent under the student_number key and pushType under client_id_ex. The ROM type
     * is detected on each call.
     */
    public final void setClientId(String aid, String clientId, String pushType, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("student_number", aid);
        params.put("client_id", clientId);
        params.put("client_id_ex", pushType);
        params.put("os_type", OSUtils.getRomType(app));
        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100002, "m=user&a=setClientId", params, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 根据 aid（取下划线前的部分）获取并保存用户信息
     */
    public final void loginByAid(String aid) {
        // Null aids are ignored. The user id is the text before the first underscore, e.g.
        // "1024_teacher" gives "1024", and an aid without one is used whole. No callback is
        // passed, so only the saving side effect happens.
        if (aid != null) {
            String userId = aid.split("_")[0];
            getUserInfo(userId, null);
        }
    }

    /**
     * 获取用户信息
     */
    public final void getUserInfo(final String userId, final ResponseCallback callback) {
        // Saves the user's info on success. The caller's callback is optional and may be null.
        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    UserLoginResult userLoginResult = (UserLoginResult) dataObject.getData();
                    UserBean userBean = userLoginResult.getMy_info();
                    WhistleUtils.saveUserInfo(userBean);
                }
                if (callback != null) {
                    callback.onResult(task);
                }
            }
        };

        HashMap<String, String> params = new HashMap<>();
        // The user to look up is sent as otheraid.
        params.put("otheraid", userId);

        Type type = new TypeToken<DataObject<UserLoginResult>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100004, "m=orginfo&a=getUserInfo", params, callback2, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 设置用户信息，参数以 json 形式提交
     *
     * @param queryParams 参数键值对
     */
    public final void setUserInfo(Map<String, String> queryParams, ResponseCallback callback) {
        // All entries are serialised into one JSON string under the param key, e.g. {nick=a}
        // becomes param={"nick":"a"}.
        JSONObject jsonObject = new JSONObject(queryParams);
        HashMap<String, String> params = new HashMap<>();
        params.put("param", jsonObject.toString());

        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100005, "m=orginfo&a=setUserInfo", params, callback, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 获取应用详情
     */
    public final void getAppDetail(String appId, String fromReply, ResponseCallback callback) {
        // On success the app's details are saved before the optional callback runs. A null
        // callback still gets the save.
        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    AppBean appBean = (AppBean) dataObject.getData();
                    WhistleUtils.saveAppInfo(appBean);
                }
                if (callback != null) {
                    callback.onResult(task);
                }
            }
        };
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("app_id", appId);
        queryParams.put("from_reply", fromReply);
        HttpExecutor.execute(new HttpTask(400002, "m=app&a=detail", queryParams, callback2, new TypeToken<DataObject<AppBean>>() {
        }.getType(), HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取收藏应用列表
     */
    public final void getFavoriteList(int limit, ResponseCallback callback) {
        // begin_time is the stored close time, or the current time in seconds when none is stored,
        // e.g. a clock of 5000 ms gives 5.
        long endTime = AppPreferences.getLong("sp_key_main_recommend_state_close_time",
                System.currentTimeMillis() / 1000);
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Always requests from offset 0; only the page size comes from the caller.
        queryParams.put("offset", "0");
        queryParams.put("limit", String.valueOf(limit));
        queryParams.put("begin_time", String.valueOf(endTime));
        Type type = new TypeToken<DataObject<GetAllFavoriteResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400005, "m=collection&a=list", queryParams, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取应用评论列表
     */
    public final void getAppComments(String appId, int offset, int limit, ResponseCallback callback) {
        // Paging is controlled entirely by the caller's offset and limit.
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("offset", String.valueOf(offset));
        queryParams.put("limit", String.valueOf(limit));
        queryParams.put("app_id", appId);
        Type type = new TypeToken<DataObject<GetAppCommentListResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400007, "m=comment&a=list", queryParams, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 按名称搜索应用
     */
    public final void searchApps(String name, String collect, ResponseCallback callback) {
        // The collect argument is sent as list_type.
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("name", name);
        queryParams.put("list_type", collect);
        Type type = new TypeToken<DataObject<GetAllSchoolAppResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400006, "m=app&a=search", queryParams, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取自定义组列表
     */
    public final void getCustomGroupList(ResponseCallback responseCallback) {

        // On success the manager's list is replaced in place: cleared, refilled and saved. A null
        // group_info leaves the local list untouched. responseCallback is called in every case and
        // must not be null.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    CustomOrgListBean customOrgListBean = (CustomOrgListBean) dataObject.getData();
                    CustomGroupManager groupManager = app.customGroupManager;
                    List<CustomOrgListBean.GroupInfo> groupInfos = customOrgListBean.getGroup_info();
                    if (groupInfos != null) {
                        // Clearing and then adding keeps the same list object, so code holding
                        // groupManager.groupList sees the new contents.
                        groupManager.groupList.clear();
                        groupManager.groupList.addAll(groupInfos);
                        groupManager.saveGroupList();
                    }
                }
                responseCallback.onResult(task);
            }
        };

        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<CustomOrgListBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100008, "m=orginfo&a=getCustomGroupList", params, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 重新发送消息
     */
    public final void reSendMsgInfo(String clientId, String pushType, ResponseCallback callback) {
        // Reports the push client id together with the current IP address and access point BSSID,
        // both read at call time.
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("client_id", clientId);
        queryParams.put("ip_addr", NetworkUtils.getIpAddress());
        queryParams.put("ap_bssid", NetworkUtils.getBssid());
        queryParams.put("client_id_ex", pushType);
        queryParams.put("os_type", OSUtils.getRomType(app));
        // For this one ROM type, rom_version joins two version numbers with a double underscore,
        // e.g. 14 and 300 give "14__300".
        if (OSUtils.ROM_TYPE.EMUI.getName().equals(OSUtils.getRomType(app))) {
            //EMUI 系统额外上传 rom_version
            queryParams.put("rom_version", OSUtils.getEmuiApiLevel(app) + "__" + OSUtils.getHuaweiIdVersionCode(app));
        }
        Type type = new TypeToken<DataObject<ResendMsgInfoResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100013, "m=orginfo&a=reSendMsgInfo", queryParams, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * Lazily reads conf_info_url from the bundled config asset and caches it. A parse failure
     * leaves the cache null, so the next call tries again.
     */
    private String getConfInfoUrl() {
        if (TextUtils.isEmpty(confInfoUrlCache)) {
            String readData = WhistleUtils.readAssetFile(app, "newwhistle_config.json");
            try {
                JSONObject jsonObject = new JSONObject(readData);
                confInfoUrlCache = JsonUtils.getString(jsonObject, "conf_info_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return confInfoUrlCache;

    }

    /**
     * Reads the ENVIRONMENT meta-data of the app's own package once and caches it. A lookup
     * failure returns null and is retried on the next call.
     */
    private String getEnvironment() {
        if (TextUtils.isEmpty(environmentCache)) {
            try {
                ApplicationInfo appInfo = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                environmentCache = appInfo.metaData.getString("ENVIRONMENT");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return environmentCache;
    }

    /**
     * 获取系统配置，成功结果会被缓存
     */
    public final void getSystemConfig(final ResponseCallback callback) {
        // A cached success is replayed synchronously with the very same HttpTask object. Only
        // successes are cached, so failures are retried on later calls. Calls made while the first
        // request is still in flight each start their own request.
        if (cachedConfigResponse != null) {
            callback.onResult(cachedConfigResponse);
            return;
        }
        ResponseCallback callback2 = new ResponseCallback() {

            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    // The field is static, so the cached config outlives this instance and is
                    // shared process-wide.
                    cachedConfigResponse = task;
                }
                callback.onResult(task);
            }

        };

        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("device", "android");
        queryParams.put("version", WhistleUtils.getVersionName(app));
        Type type = new TypeToken<DataObject<String>>() {
        }.getType();
        // The URL is the asset-configured base, then the path from urlConfig, then the environment
        // value, joined without separators.
        HttpExecutor.execute(new HttpTask(110001, getConfInfoUrl() + app.urlConfig.getConfInfoPath() +
                getEnvironment(), queryParams, callback2, type, HttpRequest.HttpMethod.GET, false));
    }

    /**
     * Runs the system config request with the given callback, e.g. SchoolListAfterConfigCallback to go on to
     * the school list.
     */
    public final void enqueue(ResponseCallback callback) {
        // Simply delegates to getSystemConfig. The callback receives the config task, whose data
        // is the host string that SchoolListCallback reads.
        getSystemConfig(callback);
    }

    /**
     * 获取学校的云配置
     *
     * @param domain 学校域
     */
    public final void getSchoolInfo(final String domain, final ResponseCallback response) {
        // Two-step chain: first the system config (possibly cached), then the school request to
        // the host it returns. The response callback gets either the failed config task or the
        // school info task, never both.
        getSystemConfig(new ResponseCallback() {

            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    String newHost = ((String) dataObject.getData()).trim();
                    if (!newHost.contains("://")) {
                        newHost = "https://" + newHost;
                    }
                    WhistleHttpApi api = WhistleHttpApi.this;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("domain", domain);
                    params.put("device", "android");
                    params.put("version", WhistleUtils.getVersionName(api.app));
                    Type type = new TypeToken<DataObject<GetSchoolCloudConfigResultBean>>() {
                    }.getType();
                    // The caller's callback is passed straight to the second request, so its
                    // result is not post-processed here.
                    HttpExecutor.execute(new HttpTask(100015, newHost + api.app.urlConfig.getConfInfoPath()
                            + "&a=getSchoolInfo", params, response, type, HttpRequest.HttpMethod.GET, true));
                } else {
                    response.onResult(task);
                }
            }
        });
    }

    /**
     * 检测app是否更新版本
     */
    public final void checkAppUpdate(ResponseCallback responseCallback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("app_version", WhistleUtils.getVersionName(app));
        params.put("device_type", "android");

        // Identity comparison with the default user object. Only a user other than the default
        // adds aid, identity and verify.
        if (WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()) {
            params.put("aid", WhistleApplication.getInstance().getCurrentUser().getUser_id());
            params.put("identity", WhistleApplication.getInstance().getCurrentUser().getIdentity());
            params.put("verify", WhistleApplication.getInstance().getVerify());
        }

        // schoolConfig is read without a null check here, so it must be loaded before this call.
        params.put("school", WhistleApplication.getInstance().schoolConfig.getDomain());
        Type type = new TypeToken<DataObject<UpdateInfo>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400112, "m=user&a=userVersionOpt", params, responseCallback,
                type, HttpRequest.HttpMethod.GET, true));
    }


    /**
     * 更新消息的阅读状态，成功后把阅读数写入本地
     *
     * @param msgId 消息 id
     */
    public final void setMsgReadState(final String msgId, ResponseCallback responseResult) {
        // Captures the caller's callback. The inner callback does nothing at all if the task, its
        // result or this callback is null, so passing null also skips the local update.
        final ResponseCallback callback = responseResult;

        ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                if (task != null && task.result != null && callback != null) {
                    DataObject dataObject = (DataObject) task.result;
                    if (dataObject.isOk()) {
                        final DataManager dataManager = app.dataManager;
                        final String msgId_tem = msgId;
                        // The payload is expected to be an Integer read count.
                        final int readCount = (Integer) dataObject.getData();
                        ContentValues values = new ContentValues();
                        values.put("read_count", readCount);
                        // The count is written to both the received and the sent notice rows with
                        // this msg id.
                        dataManager.noticeDb.updateNotice(msgId_tem, values);
                        dataManager.noticeDb.updateSentNotice(msgId_tem, values);
                    }
                    callback.onResult(task);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);

        Type type = new TypeToken<DataObject<Integer>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100016, "m=orginfo&a=setMsgReadState", params, callback2,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 设置应用点击量
     */
    public final void setAppPV(final String aid, final int type, final String appId, ResponseCallback mCallback) {
        // The caller's callback runs first, before any broadcast. The alert and disable handling
        // follow on their own, whatever the callback does.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                if (mCallback != null) {
                    mCallback.onResult(task);
                }
                // For a successful result with data, the alert is broadcast only when the bean
                // asks for it, carrying the app id and notice text in a Bundle.
                if (task.result != null && ((DataObject) task.result).isOk() && ((DataObject) task.result).getData() != null) {
                    AppPVBean appPVBean = (AppPVBean) ((DataObject) task.result).getData();
                    if (appPVBean.needShowAlert()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("appId", appId);
                        bundle.putString("notice", appPVBean.getNotice());
                        BroadcastHelper.send("com.prirarix.whistle.action_show_ip_reject_alert", bundle);
                    }
                } else if (task.result != null && ((DataObject) task.result).getStatus() == 60082) {
                    BroadcastHelper.send("com.prirarix.whistle.action_receive_app_disable", appId);
                    BroadcastHelper.send("com.prirarix.whistle.action_card_add_state_changed_4_main");
                }
            }
        };

        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("aid", aid);
        queryParams.put("type", String.valueOf(type));
        queryParams.put("app_id", appId);
        HashMap<String, String> optFunParam = new HashMap<String, String>();
        // optfun carries the common statistics fields serialised into one JSON string.
        StatisticClient.fillCommonParams(optFunParam);
        queryParams.put("optfun", WhistleUtils.gson.toJson(optFunParam));
        Type t = new TypeToken<DataObject<AppPVBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100019, "m=app&a=setAppPV", queryParams, callback, t, HttpRequest.HttpMethod.GET));
    }

    /**
     * 积分排行列表
     * offset: 分页抓取偏移值
     */
    public final void getScoreList(String type, int offset, ResponseCallback callback) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("type", type);
        queryParams.put("offset", String.valueOf(offset));
        // Page size is fixed at 45; only the offset comes from the caller.
        queryParams.put("limit", "45");
        Type t = new TypeToken<DataObject<ScoreList>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100057, "m=gift&a=getScoreList", queryParams, callback, t, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取积分榜基本信息
     */
    public final void getScore(ResponseCallback callback) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        Type t = new TypeToken<DataObject<GiftHomeBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100059, "m=gift&a=getScore", queryParams, callback, t, HttpRequest.HttpMethod.GET));
    }

    /**
     * 短信失败用户列表
     */
    public final void getFailSMSList(String msgId, int offset, ResponseCallback callback) {
        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("msg_id", msgId);
        queryParams.put("offset", String.valueOf(offset));
        // Page size is fixed at 15; only the offset comes from the caller.
        queryParams.put("limit", "15");
        Type t = new TypeToken<DataObject<MsgReadState>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100060, "m=notice&a=getFailSMSList", queryParams, callback, t, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取群内用户的信息
     *
     * @param groupId 群ID
     * @param limit   每页数量
     */
    public final void getGroupUserInfo(final String groupId, int limit, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        // Sent by POST with the group id and the caller's page size; no offset is sent.
        params.put("limit", String.valueOf(limit));

        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100032, "m=imInfo&a=getGroupUserInfo", params, callback,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 用户自定义授权管理获取
     */
    public final void getUsrAuthority(int groupType, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The group type is sent as a decimal string under type.
        params.put("type", String.valueOf(groupType));
        Type type = new TypeToken<DataObject<AuthorityListBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100033, "m=authority&a=getUsrAuthority", params, callback,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 新建用户自定义授权组
     */
    public final void setCustomAuthorityGroupInfo(String groupName, String groupCreaterId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("group_name", groupName);
        // The creator id is sent as group_num.
        params.put("group_num", groupCreaterId);

        Type type = new TypeToken<DataObject<CustomOrgListBean.GroupInfo>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100036, "m=authority&a=setCustomAuthorityGroupInfo", params, callback,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 根据自定义授权组ID获取授权组用户信息
     */
    public final void getAuthCustomGroupInfoLimit(String groupId, int limit, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        // Always the first page: offset is fixed at 0 and only the limit varies.
        params.put("offset", "0");
        params.put("limit", String.valueOf(limit));
        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100039, "m=authority&a=getAuthCustomGroupInfoLimit", params, callback,
                type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 编辑和删除保存自定义授权组
     *
     * @param groupId      自定义授权组Id
     * @param groupName    自定义授权组名称
     * @param groupCreater 授权组创建者
     * @param operateType  操作类型
     */
    public final void optCustomAuthorityGroupInfo(String groupId, String groupName, String groupCreater, int operateType, ResponseCallback responseCallback) {

        // Same pattern as DeleteGroupCallback: refresh custom groups on success, then always
        // notify the listener, which must not be null.
        final ResponseCallback requestListener = responseCallback;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                DataObject dataObject = (DataObject) task.result;
                if (dataObject.isOk()) {
                    app.customGroupManager.refresh();
                }
                requestListener.onResult(task);
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("group_name", groupName);
        params.put("group_num", groupCreater);
        // The operation type is sent as a decimal string under type, alongside the group's id,
        // name and creator.
        params.put("type", String.valueOf(operateType));

        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100038, "m=authority&a=optCustomAuthorityGroupInfo", params, callback,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 幼儿园用户班级老师信息拉取
     *
     * @param classIdentity 班级ID
     */
    public final void getClassInfo(String classIdentity, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The class identity is sent by POST under the identity key.
        params.put("identity", classIdentity);

        Type type = new TypeToken<DataObject<OrgTreeBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100045, "m=kidsclass&a=getClassInfo", params, callback,
                type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 获取当前用户的card集合
     */
    public final void collectCard(ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<CardListResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400042, "m=app&a=collectCard", params, callback, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 添加card
     */
    public final void addCard(String appId, int sort, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        // sort is sent as a decimal string alongside the app id.
        params.put("sort", String.valueOf(sort));
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400044, "m=app&a=addCard", params, callback, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 删除card
     */
    public final void delCard(String appId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400045, "m=app&a=delCard", params, callback, type, HttpRequest.HttpMethod.POST));
    }

    /**
     * 获取二维码
     */
    public final void getQRCode(ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<WxServiceBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400020, "m=confInfo&a=getQRCode", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取首页轮播图
     */
    public final void getCarouselGallery(ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        Type type = new TypeToken<DataObject<GetCarouselGalleryResultBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(400010, "m=orginfo&a=getGallery", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取短链接二维码的内容（如用户名片）
     *
     * @param shortUrl 扫描到的短链接标识
     */
    public final void getQRCodeInfo(String shortUrl, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("short_url", shortUrl);
        Type type = new TypeToken<DataObject<QRCodeInfoBean>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100042, "m=user&a=getQRCodeInfo", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 检查扫描到的网址是否允许打开
     */
    public final void getQRCodeUrlStatus(String url, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        Type type = new TypeToken<DataObject<CheckQRUrlStatus>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100043, "m=user&a=checkQRUrlStatus", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 导出通知的回执记录，发送到邮箱
     */
    public final void getExportNoticeReceipt(String msgId, String email, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("msg_id", msgId);
        // Only the message id and the target email are sent; the payload is left untyped.
        params.put("email", email);
        Type type = new TypeToken<DataObject<Object>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(300003, "m=receipt&a=exportReceipt", params, callback, type, HttpRequest.HttpMethod.GET));
    }

    /**
     * 获取选择接收人时可用的筛选条件
     */
    public final void requestFilterField(ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The payload is a JSON list, so the type token nests List inside DataObject.
        Type type = new TypeToken<DataObject<List<SelectFilterBean>>>() {
        }.getType();
        HttpExecutor.execute(new HttpTask(100044, "m=authority&a=getFilterField", params, callback, type, HttpRequest.HttpMethod.GET));
    }

}
