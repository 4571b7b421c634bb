package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=comment&a=add.
 */
public final class WhistleHttpApi$50 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$50(final WhistleHttpApi api) {
        this.api = api;
    }
}
