package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=app&a=sortApp.
 */
public final class WhistleHttpApi$9 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$9(final WhistleHttpApi api) {
        this.api = api;
    }
}
