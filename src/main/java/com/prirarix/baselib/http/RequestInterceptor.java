/*
 * OkHttp interceptor that rebuilds each request with shared query parameters appended to its URL,
 * keeping the method and body. Most parameters are added only when the original URL lacks that
 * name. device_type, app_version, package_name and language are always appended, so a URL that
 * already has one of them ends up with it twice.
 */
package com.prirarix.baselib.http;

import android.text.TextUtils;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.AppUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OKHttp 拦截器
 */

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        HttpUrl.Builder builder = original.url().newBuilder();
        // The parameters come from a HashMap, so their order in the URL is not fixed.
        for (Map.Entry<String, String> entry : getBaseParameters(original).entrySet()) {
            // addQueryParameter encodes and appends and never replaces; a null value, such as an
            // unset language, adds the bare name, e.g. "&language".
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpUrl url = builder
                .build();

        //重新构造请求消息
        Request.Builder newBuild = original.newBuilder().method(original.method(), original
                .body()).url(url);

        //再重新赋给新请求
        Request newRequest = newBuild.build();

        //将新请求应用于请求链
        return chain.proceed(newRequest);

    }

    /**
     * 请求参数拦截器，为请求增加相关的获取过的配置公共参数
     */
    public Map<String, String> getBaseParameters(Request req) {
        // Only names already in the original URL suppress the optional parameters below.
        Set names = req.url().queryParameterNames();
        Map<String, String> parameters = new HashMap<>();

        // 增加请求类型参数
        parameters.put("device_type", "android");
        // 增加 aid 参数
        if (!names.contains("aid") && !TextUtils.isEmpty(BaseApplication.getInstance().getAid())) {
            // Added only when absent from the URL and non-empty.
            parameters.put("aid", BaseApplication.getInstance().getAid());
        }

        // 增加student number 参数
        if (!names.contains(("student_number"))) {
            // Added even when empty, giving "student_number=".
            parameters.put("student_number", BaseApplication.getInstance().getStudentNumber());
        }

        // 增加平台参数
        if (!names.contains(("platform"))) {
            parameters.put("platform", "android");
        }

        // 增加定制参数
        if (!names.contains(("customized"))) {
            // Becomes "1" when the manifest's CONFIG_DOMAIN meta-data is non-empty.
            parameters.put("customized", BaseApplication.getInstance().isCustomized() ? "1" : "0");
        }

        // 增加 school_id
        try {
            // If getSchoolId throws, the exception is printed and school is left out instead of
            // failing the request.
            if (!names.contains(("school"))) {
                parameters.put("school", BaseApplication.getInstance().getSchoolId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 增加 verify 参数
        if (!names.contains("verify") && !TextUtils.isEmpty(BaseApplication.getInstance()
                .getVerifyCode())) {
            parameters.put("verify", BaseApplication.getInstance().getVerifyCode());
        }

        // 增加版本参数
        parameters.put("app_version", AppUtil.getAppVersion(BaseApplication.getInstance()));
        // 增加包名
        parameters.put("package_name", AppUtil.getPackageName(BaseApplication.getInstance()));
        // 增加 身份 参数
        if (!names.contains("identity") && !BaseApplication.getInstance().isIdentityExempt()) {
            // Skipped when the URL already has identity or the application reports an exemption.
            parameters.put("identity", BaseApplication.getInstance()
                    .getIdentity());
        }
        // 增加语言参数
        parameters.put("language", BaseApplication.getInstance().getLanguage());
        // A new map on every call; intercept appends all its entries.
        return parameters;
    }


}
