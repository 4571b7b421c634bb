/*
 * Records how long the app is used and reports it, with device and user details, to the statistics
 * endpoint. The singleton restores unsent sessions from preferences. Each onAppBackground call
 * adds the span since startTime, saves the whole list, and posts it through uploadUsedTime when a
 * non-default user is logged in. A successful reply clears the stored list, and wrapCallback saves
 * any new skey before the caller's callback runs.
 */
package com.prirarix.whistle.common.http;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.prirarix.baselib.util.JsonUtils;
import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.UserBean;
import com.prirarix.whistle.common.preference.AppPreferences;
import com.prirarix.whistle.common.utils.CollectionUtils;
import com.prirarix.whistle.common.utils.LogUtils;
import com.prirarix.whistle.common.utils.NetworkUtils;
import com.prirarix.whistle.common.utils.ProviderUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class StatisticClient {
    public static final String TAG = StatisticClient.class.getSimpleName();

    /**
     * One foreground span, stored as JSON; all three fields are whole seconds.
     */
    static class UsedTimeBean implements Serializable{
        private long beginTime; //开始时间,单位S
        private long endTime; //结束时间,单位S
        private long usedTime; //使用时长,单位S
    }

    private static StatisticClient instance;
    /**
     * Field initialisers run before this constructor body, so historyKey and the empty list are
     * ready here; a null parse result keeps the empty list.
     */
    private StatisticClient(){
        // The history that an earlier run saved and has not uploaded yet is carried on.
        ArrayList<UsedTimeBean> saved = WhistleUtils.gson.fromJson(AppPreferences.getString(historyKey, "[]"),
                new UsedTimeListType(this).getType());
        if (saved != null) {
            usedTimes = saved;
        }
    }
    public static StatisticClient getInstance(){
        if(instance == null)
            instance = new StatisticClient();
        return instance;
    }

    public String historyKey = "used_time_history";
    public long startTime = System.currentTimeMillis();
    public ArrayList<UsedTimeBean> usedTimes = new ArrayList<>();
    public WhistleApplication application = WhistleApplication.getInstance();
    public final void onAppBackground(final ResponseCallback callback) {
        LogUtils.debug(TAG, " onAppBackground ");
        //保存用户使用app时长
        UsedTimeBean bean = new UsedTimeBean();
        // Both times are cut to seconds before subtracting: a start of 1000500 ms and a current
        // time of 1061999 ms give begin 1000, end 1061 and usedTime 61.
        bean.beginTime = startTime / 1000;
        bean.endTime = System.currentTimeMillis() / 1000;
        bean.usedTime = bean.endTime - bean.beginTime;
        usedTimes.add(bean);

        // The whole list is saved before the upload, so a skipped or failed upload loses no spans.
        String totalTimes = WhistleUtils.gson.toJson(usedTimes);
        AppPreferences.putString(historyKey, totalTimes);
        startTime = System.currentTimeMillis();

        //用户未登录时不上报，累计
        if(application.loginInfo != null && WhistleApplication.getInstance().getCurrentUser() != UserBean.getDefaultUser()){
            uploadUsedTime(totalTimes, new ResponseCallback() {
                @Override
                public void onResult(HttpTask task) {
                    if( task.data != null && ((DataObject) task.data).isOk() ){
                        // Only an OK reply clears the list, so spans build up until one upload
                        // succeeds.
                        usedTimes.clear();// 清除数据
                        AppPreferences.putString(historyKey, "[]");
                        startTime = System.currentTimeMillis();
                    }
                    if(callback != null)
                        callback.onResult(task);
                }
            });
        }
    }

    public final void uploadUsedTime(String times,final ResponseCallback callback){
        HashMap<String, String> params = new HashMap<String, String>();
        //必填信息
        HashMap<String, String> paramsOpt = new HashMap<String, String>();
        paramsOpt.put("opt_type", "3");
        paramsOpt.put("fun_info", "使用时长");
        paramsOpt.put("interface_name", "m=statistics&a=setFunInfo");
        paramsOpt.put("used_time", times);
        fillCommonParams(paramsOpt);
        // All fields, including the JSON list of spans, are sent as one JSON string under the form
        // key "optfun".
        params.put("optfun", WhistleUtils.gson.toJson(paramsOpt));

        Type typeDataObject = new TypeToken<DataObject<Object>>(){}.getType();
        // The reply is parsed as DataObject<Object>, and the wrapper handles skey before the
        // caller's callback runs.
        HttpTask task = new HttpTask(400047, "m=statistics&a=setFunInfo", params, wrapCallback(callback),
                typeDataObject, HttpRequest.HttpMethod.POST);
        HttpExecutor.execute(task);
    }

    //组装必填信息
    public static void fillCommonParams(HashMap<String, String> params) {
        WhistleApplication application = WhistleApplication.getInstance();
        Configuration configuration = application.getResources().getConfiguration();
        // A screen size class of LARGE or above is reported as "ipad"; anything smaller is
        // reported as "phone".
        boolean isTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        params.put("equipment_type", isTablet ? "ipad" : "phone");

        params.put("os_version", Build.VERSION.RELEASE);
        params.put("phone_type", Build.MODEL);

        params.put("ip_addr", NetworkUtils.getIpAddress());

        int networkType = NetworkUtils.getNetworkType();
        params.put("network_type", NetworkUtils.getNetworkTypeName(networkType).toUpperCase());
        // The provider is added for every network type except -1 and -101.
        if(networkType != -1 && networkType != -101) {
            params.put("provider", ProviderUtils.getProvider(application));
        }
        UserBean bean = application.getCurrentUser();
        if(bean != UserBean.getDefaultUser()){
            // A student_number already in the map is kept. The org fields are empty strings when
            // the first org entry is missing.
            if(!params.containsKey("student_number"))
                params.put("student_number", bean.getStudent_number());
            params.put("name", bean.getName());
            String org = "";
            String org_id = "";
            if(!CollectionUtils.isEmpty(bean.getOrg()) && bean.getOrg().get(0) != null){
                org = ((OrgInfoBean) bean.getOrg().get(0)).getName();
                org_id = ((OrgInfoBean) bean.getOrg().get(0)).getId();
            }
            params.put("org_name", org);
            params.put("org_id", org_id);
        }
    }

    //打点接口返回后，更新skey
    public final ResponseCallback wrapCallback(final ResponseCallback callback){
        return new ResponseCallback() {
            @Override
            public void onResult(HttpTask task) {
                // Reads skey from the reply's data as JSON and saves the user only when the value
                // differs from the stored one. Any error is caught here, so the callback below
                // still runs, even for a null task.
                if(task != null && task.data != null){
                    try{
                        JSONObject json = new JSONObject(((DataObject) task.data).getData().toString());
                        String newSKey = JsonUtils.getString(json, "skey");
                        if(!TextUtils.isEmpty(newSKey)){
                            UserBean bean = application.getCurrentUser();
                            if(!newSKey.equals(bean.getSkey())){
                                bean.setSkey(newSKey);
                                WhistleUtils.saveUser(bean);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(callback != null)
                    callback.onResult(task);
            }
        };
    }
}
