package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=confInfo&a=unbindService.
 */
public final class WhistleHttpApi$24 extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public WhistleHttpApi$24(final WhistleHttpApi api) {
        this.api = api;
    }
}
