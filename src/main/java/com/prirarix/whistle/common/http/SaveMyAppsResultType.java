/*
 * getType() gives DataObject<Object>, so any data in the reply becomes Gson's plain maps, lists or
 * primitives.
 */
package com.prirarix.whistle.common.http;

import com.google.gson.reflect.TypeToken;

/**
 * Reply type of m=collection&a=addMain.
 */
public final class SaveMyAppsResultType extends TypeToken<DataObject<Object>> {
    final WhistleHttpApi api;

    public SaveMyAppsResultType(final WhistleHttpApi api) {
        this.api = api;
    }
}
