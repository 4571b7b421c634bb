/*
 * Opens the user feedback page after attaching a "hidden_info" JSON object that identifies who is
 * writing. For a current user other than the default one, this object holds the user's non-empty
 * contact fields plus the application domain; otherwise it holds the school name and domain from
 * the cloud config, if one is loaded. The JSON is handed to FeedbackAPI before the page is opened.
 * The remaining members return fixed strings or booleans.
 */
package com.prirarix.whistle.common.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.db.DbSchema;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.common.utils.LogUtils;

import org.json.JSONObject;

public class FeedbackHelper {
    private static final String TAG = FeedbackHelper.class.getSimpleName();

    public static String getWhistleKey() {
        return "whistlekey";
    }

    protected DbSchema helper;

    public DbSchema getHelper() {
        return null;
    }

    public String getAppName() {
        return "new_Whistle";
    }

    //配置信息查询参数
    public String getConfInfoQuery() {
        return "?m=confInfo&a=";
    }

    //配置信息查询路径
    public String getConfInfoPath() {
        return "/whistlenew/index.php?m=confInfo";
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isDebug() {
        return false;
    }

    public static String getSearchOrgQuery() {
        return "m=orginfo&a=searchUsrOrOrgInfo";
    }

    public static boolean isHidden() {
        return false;
    }

    public static boolean isOffline() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public static boolean isLegacy() {
        return false;
    }

    public static boolean isCustomized() {
        return false;
    }

    public static boolean isAutoSubmit() {
        return false;
    }

    //打开用户反馈页面，附带当前用户或学校的信息
    public static void openFeedback(Context context) {
        // When isAvailable returns false, nothing is built, set or opened.
        if (WhistleUtils.isAvailable(context)) {
            JSONObject jsonObject = new JSONObject();
            // This is a reference comparison, so the user branch runs only when the current user
            // is a different object from UserBean.getDefaultUser(); in every other case the school
            // details from cloudConfig are used.
            if (WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()) {
                UserBean user = WhistleApplication.getInstance().getCurrentUser();
                String name = user.getName();
                String email = user.getEmail();
                String tell = user.getCelphone();
                String jid = user.getJid();
                String landline = user.getLandline();
                // Each field is added only when TextUtils.isEmpty is false, so null and "" values
                // are left out instead of being sent as empty keys.
                JSONObject hideInfo = new JSONObject();
                if (!TextUtils.isEmpty(name)) {
                    JsonUtils.put(hideInfo, "name", name);
                }
                if (!TextUtils.isEmpty(email)) {
                    JsonUtils.put(hideInfo, "email", email);
                }
                if (!TextUtils.isEmpty(tell)) {
                    JsonUtils.put(hideInfo, "phone", tell);
                }
                if (!TextUtils.isEmpty(jid)) {
                    JsonUtils.put(hideInfo, "jid", jid);
                }
                if (!TextUtils.isEmpty(landline)) {
                    JsonUtils.put(hideInfo, "landline", landline);
                }
                // The domain comes from the application rather than the user object, and it is
                // read twice.
                if (!TextUtils.isEmpty(WhistleApplication.getInstance().getDomain())) {
                    JsonUtils.put(hideInfo, "domain", WhistleApplication.getInstance().getDomain());
                }
                // hidden_info is attached only if at least one key was added; when every field is
                // empty, jsonObject stays {} but is still passed to FeedbackAPI.
                if (hideInfo.keys().hasNext()) {
                    JsonUtils.put(jsonObject, "hidden_info", hideInfo);
                }
            } else {
                // With no cloud config loaded, no hidden info is added and the page opens with an
                // empty object.
                if (WhistleApplication.getInstance().cloudConfig != null) {
                    CloudConfig cloudConfig = WhistleApplication.getInstance().cloudConfig;
                    String schoolName = cloudConfig.getName();
                    String domain = cloudConfig.getDomain();
                    JSONObject hideInfo = new JSONObject();
                    if (!TextUtils.isEmpty(schoolName)) {
                        JsonUtils.put(hideInfo, "schoolName", schoolName);
                    }
                    if (!TextUtils.isEmpty(domain)) {
                        JsonUtils.put(hideInfo, "domain", domain);
                    }
                    if (hideInfo.keys().hasNext()) {
                        JsonUtils.put(jsonObject, "hidden_info", hideInfo);
                    }
                }
            }
            // The logged string contains the same personal details that were just collected.
            LogUtils.log(TAG, "set hidden info :" + jsonObject.toString());
            // The extra info is set before the activity opens, so it is already in place when the
            // page starts.
            FeedbackAPI.setAppExtInfo(jsonObject);
            FeedbackAPI.openFeedbackActivity();
        }
    }

    public String getFeedbackVersion() {
        return "5.3.0";
    }

    /**
     * Unlike getFeedbackVersion, this is static and needs no instance.
     */
    public static String getFeedbackVersionV2() {
        return "5.10.0";
    }

    public static String getMinVersion() {
        return "5.9.6";
    }
}
