package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=orginfo&a=setUserPassInfo.
 */
public final class WhistleHttpApi$67 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$67(final WhistleHttpApi api) {
        this.api = api;
    }
}
