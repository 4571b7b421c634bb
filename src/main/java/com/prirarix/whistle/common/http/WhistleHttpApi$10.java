package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=collection&a=addMain.
 */
public final class WhistleHttpApi$10 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$10(final WhistleHttpApi api) {
        this.api = api;
    }
}
