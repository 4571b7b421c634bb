package com.prirarix.baselib.http;

import com.google.gson.Gson;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.GsonProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.Utils;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance by setting builder fields directly, repeating the checks
 * Retrofit.Builder would make.
 */
public class RetrofitHelper {
    // 获取Base Retrofit
    public static Retrofit getBaseRetrofit() {
        // 全局共享同一个OkHttpClient
        OkHttpClient client = OkHttpHelper.getHttpClient();

        Retrofit.Builder builder = new Retrofit.Builder();

        builder.b = Utils.checkNotNull((Call.Factory) Utils.checkNotNull(client, "client == null"),
                "factory == null");

        String basUrl = BaseApplication.getInstance().getBaseUrl().substring(0,
                BaseApplication.getInstance().getBaseUrl().lastIndexOf("/") + 1);

        Utils.checkNotNull(basUrl, "baseUrl == null");
        HttpUrl httpUrl = HttpUrl.e(basUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + basUrl);
        } else {
            Utils.checkNotNull(httpUrl, "baseUrl == null");
            List<String> pathSegments = httpUrl.d;
            // An empty last path segment means the URL ends in '/'; Retrofit needs that to resolve
            // relative paths.
            if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
            } else {
                builder.c = httpUrl;
            }
        }

        Gson gson = GsonProvider.getGson();

        Utils.checkNotNull(gson, "gson == null");
        GsonConverterFactory factory = new GsonConverterFactory(gson);
        builder.d.add(Utils.checkNotNull(factory, "factory == null"));

        RxJava2CallAdapterFactory factory1 = new RxJava2CallAdapterFactory();

        builder.e.add(Utils.checkNotNull(factory1, "factory == null"));

        // Never true here because c was just set; kept to mirror Retrofit's own build steps.
        if (builder.c == null) {
            throw new IllegalStateException("Base URL required.");
        } else {
            Call.Factory callFactory = builder.b;
            if (callFactory == null) {
                callFactory = new OkHttpClient();
            }

            Executor callbackExecutor = builder.f;
            if (callbackExecutor == null) {
                callbackExecutor = builder.a.b();
            }

            List adapterFactories = new ArrayList<>(builder.e);
            // The platform default adapter goes last so the RxJava adapter is tried first.
            adapterFactories.add(builder.a.a(callbackExecutor));

            List converterFactories = new ArrayList<>(builder.d.size() + 1);
            // Built-in converters go first so they take precedence over Gson.
            converterFactories.add(new retrofit2.BuiltInConverters());
            converterFactories.addAll(builder.d);

            return new Retrofit(callFactory, builder.c, Collections.unmodifiableList(converterFactories),
                    Collections.unmodifiableList(adapterFactories), callbackExecutor, builder.g);
        }

    }
}
