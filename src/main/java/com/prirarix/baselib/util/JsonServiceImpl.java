/*
 * Implements ARouter's SerializationService by delegating every conversion to the shared Gson from
 * GsonProvider, so routed objects follow the same lenient number rules.
 */
package com.prirarix.baselib.util;

import android.content.Context;

import com.alibaba.android.arouter.facade.service.SerializationService;

import java.lang.reflect.Type;

/**
 * ARouter's JSON service: withObject and the @Autowired object fields go through it.
 */
public final class JsonServiceImpl implements SerializationService {
    /**
     * Needs no setup, because the Gson is built on first use.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public <T> T json2Object(String input, Class<T> clazz) {
        return GsonProvider.getGson().fromJson(input, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return GsonProvider.getGson().toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        // Unlike json2Object, this takes a full Type, so generic types such as lists keep their
        // element type.
        return GsonProvider.getGson().fromJson(input, clazz);
    }
}
