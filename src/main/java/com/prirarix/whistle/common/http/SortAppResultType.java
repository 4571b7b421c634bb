/*
 * getType() gives DataObject<Object>, so any reply data is parsed into Gson's plain maps, lists or
 * primitives.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=app&a=sortApp.
 */
public final class SortAppResultType extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public SortAppResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
