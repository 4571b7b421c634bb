/*
 * A TypeToken subclass capturing DataObject<Object>, so Gson parses the reply without a typed
 * payload.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=orginfo&a=setUserPassInfo.
 */
public final class ChangePasswordResultType extends TypeToken<DataObject<Object>> {
    /**
     * Holds the WhistleHttpApi passed in.
     */
    final WhistleHttpApi api;

    public ChangePasswordResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
