package com.prirarix.baselib.http;

import com.google.gson.Gson;
import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.util.GsonProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instance on the shared OkHttpClient.
 */
public class RetrofitHelper {
    // 获取Base Retrofit
    public static Retrofit getBaseRetrofit() {
        // 全局共享同一个OkHttpClient
        OkHttpClient client = OkHttpHelper.getHttpClient();

        String basUrl = BaseApplication.getInstance().getBaseUrl().substring(0,
                BaseApplication.getInstance().getBaseUrl().lastIndexOf("/") + 1);

        Gson gson = GsonProvider.getGson();

        // Retrofit.Builder checks the arguments (the base URL must end in '/'), puts its built-in
        // converters before Gson and the platform's default call adapter after the RxJava one.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(basUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
