/*
 * getType() gives DataObject<Object>, so Gson parses any reply data into plain maps, lists or
 * primitives.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=confInfo&a=unbindService.
 */
public final class UnbindServiceResultType extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public UnbindServiceResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
