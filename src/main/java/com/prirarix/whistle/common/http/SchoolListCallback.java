/*
 * Second step of a chained request, where a system config response supplies a host. On success, a
 * school list request is sent to that host with the wrapped callback as its handler, so the caller
 * only sees the school list task. On failure, the config task itself is handed to the wrapped
 * callback and no second request is made.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;
import com.prirarix.whistle.common.entity.GetSchoolListResultBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 拿到系统配置中的服务器地址后请求学校列表
 */
public class SchoolListCallback extends ResponseCallback {
    final WhistleHttpApi mApi;
    final ResponseCallback mCallback;

    public SchoolListCallback(WhistleHttpApi api, ResponseCallback callback) {
        this.mApi = api;
        this.mCallback = callback;
    }

    @Override
    public void onResult(HttpTask task) {
        DataObject dataObject = (DataObject) task.result;
        if (dataObject.isOk()) {
            String host = ((String) dataObject.getData()).trim();
            String url = !host.contains("://") ? "https://" + host : host;
            HashMap<String, String> params = new HashMap<>();
            params.put("device", "android");
            params.put("version", WhistleUtils.getVersionName(mApi.app));
            Type type = new TypeToken<DataObject<GetSchoolListResultBean>>() {
            }.getType();
            HttpExecutor.execute(new HttpTask(100014, url + mApi.app.urlConfig.getConfInfoPath() + "&a=getSchoolList",
                    params, mCallback, type, HttpRequest.HttpMethod.GET, true));
        } else {
            mCallback.onResult(task);
        }
    }
}
