package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=app&a=sortCard.
 */
public final class WhistleHttpApi$16 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$16(final WhistleHttpApi api) {
        this.api = api;
    }
}
